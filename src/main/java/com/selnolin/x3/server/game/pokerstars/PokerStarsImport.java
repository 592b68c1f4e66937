/*
 * Parses text hand histories into PokerGame sessions of PokerHand objects, and tournament summary
 * files into updates of tournaments already imported. loadGame skips filler lines and picks a path
 * from the first line: transcript files go through the two passes of loadTranscriptFile, summary
 * files go through loadSummary, and other files are read as one session from getSession, then
 * getHand for each header, with cash sessions split after a gap of more than ten minutes.
 * loadHUDGame instead keeps reader fields open and reads only what was added since its last call.
 * Inside a hand, seat lines feed initSeatCashGame or initSeatMTT, '*** ' lines feed initStep,
 * summary lines feed manageSummary, and the rest go to manageStep and setPokerAction. Fields such
 * as game, isHomeGame, isZoom and numberOfCashGame are shared, so setLanguageParsing must see each
 * header pair before hand numbers or session ids are read.
 */
package com.selnolin.x3.server.game.pokerstars;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.filter.common.TemporaryHandLog;
import com.selnolin.x3.server.game.HandLevels;
import com.selnolin.x3.server.game.common.RoomImport;
import com.selnolin.x3.server.game.pokerstars.common.PokerStarsVariables;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.FileUtils;
import com.selnolin.x3.server.utils.IOUtils;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;

/**
 * Extends RoomImport, whose helpers (endOfHand, addPokerAction, setInitialChipsCG/MTT,
 * checkLimitCG/MTT, loadDateInMillis) store and check the parsed data. The protected methods near
 * the end (isHandComplete, isWrittenWhilePlayed, mayStartInsideAHand, getTournamentName,
 * getImportRoomType) return fixed values here and can be overridden to change how files are read.
 */
public class PokerStarsImport extends RoomImport implements PokerStarsVariables
{
	/**
	 * Encoding of every reader this class opens; initCharset replaces it for each file, so the
	 * windows-1252 default only holds until the first file is checked.
	 */
	private String charset = "windows-1252";
	private static final String UTF8_CHARSET = "UTF-8";
	private static final String WINDOWS_CHARSET = "windows-1252";

	/**
	 * Chooses UTF-8 when FileUtils.isUtf8 reports it and windows-1252 otherwise, and falls back to
	 * UTF-8 if the check throws. The finally block always calls destroy, which closes and clears
	 * the reader and buffer fields. So this method must run before those fields are opened for a
	 * file, as loadHUDGame does, never after.
	 */
	private void initCharset(File file)
	{
		try
		{
			this.charset = FileUtils.isUtf8(file) ? UTF8_CHARSET : WINDOWS_CHARSET;
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
			this.charset = UTF8_CHARSET;
		}
		finally
		{
			this.destroy();
		}
	}

	/**
	 * Zones used by loadCetDate: the client time is read in the Paris zone, and the bracketed
	 * second time in the New York zone.
	 */
	private static final TimeZone CET_ZONE = TimeZone.getTimeZone("Europe/Paris");
	private static final TimeZone ET_ZONE = TimeZone.getTimeZone("America/New_York");

	/**
	 * True while home-game headers are parsed. It switches getHandNumString and loadGameIDCashGame
	 * to the ' #' marker and adds the text between ' {' and '} ' to session names.
	 * setLanguageParsing overwrites it for every regular or home-game header it accepts.
	 */
	private boolean isHomeGame = false;

	/**
	 * Set by setLanguageParsing when a fast-fold header is seen. For cash sessions, getSession
	 * then takes the table name from the file name, and loadGameIDCashGame reads the id after the
	 * fast-fold hand prefix.
	 */
	private boolean isZoom = false;

	/**
	 * Number of cash-session splits made on a gap of more than ten minutes. loadGameIDCashGame
	 * appends it to the hand id, so each split session gets a different tid.
	 */
	private int numberOfCashGame = 0;

	/**
	 * The room type is pushed into the game at once, so the first session already carries it.
	 */
	public PokerStarsImport(PokerGame game)
	{
		super(game);
		this.game.setRoomType(this.getImportRoomType());
	}

	/**
	 * Room type stamped on games, players and service lookups. It is also called while fields
	 * initialise (heroPseudos), before the body of any subclass constructor has run.
	 */
	protected RoomVariables.RoomType getImportRoomType()
	{
		return (RoomVariables.RoomType.POKERSTARS);
	}

	/**
	 * Presets isHomeGame; the next header accepted by setLanguageParsing replaces the value.
	 */
	public void ConfigurationHomeGame(boolean isHomeGame)
	{
		this.isHomeGame = isHomeGame;
	}

	/**
	 * Forwards to RoomImport.loggerErrorParsingHand with the numeric error type used throughout
	 * this class.
	 */
	private void loggerError(String message, int typeError)
	{
		super.loggerErrorParsingHand(message, typeError);
	}

	/**
	 * Reads a transcript file, which can mix hands from several sessions, in two passes. In the
	 * first pass each header starts a hand that getHandTranscript parses while copying its raw
	 * lines; the text is stored as a temporary hand log, keyed by session name for cash games or
	 * by tournament id otherwise. In the second pass, each stored key gets a fresh game: its
	 * session is read from the first log, every log is parsed again with getHand, and the game is
	 * saved. The new-hand counts of all keys are summed onto the last game.
	 */
	private void loadTranscriptFile(BufferedReader buffer, List<File> allFiles)
	{
		// Temporary logs are emptied before the first pass and again at the end, so only this
		// file's hands are grouped by key.
		SelnolinApplication.getHandService().emptyTemporaryHandLogs();
		// Holds one game per session key during the first pass, so hands of the same table or
		// tournament reuse the same session data.
		HashMap<String, PokerGame> sessionsLoads = new HashMap<>();
		String pseudoHero = this.game.getPseudoHero();
		try
		{
			String line = null;

			List<TemporaryHandLog> logsToInsert = new ArrayList<>();

			while ( (line = buffer.readLine()) != null)
			{
				// Loading was cancelled through the game service: the parsed hands are dropped and
				// the method returns before the second pass.
				if (!SelnolinApplication.getGameService().isLoading())
				{
					this.game.getHands().clear();

					return;
				}

				boolean enteteFind = this.isEntete(line);
				if (enteteFind)
				{
					// The second header line carries the table, seat count and button, and
					// setLanguageParsing needs it to accept the hand.
					String secondLine = buffer.readLine();
					if (this.setLanguageParsing(line, secondLine))
					{
						StringBuffer handsLogs = new StringBuffer();
						handsLogs.append(line + System.getProperty("line.separator"));
						handsLogs.append(secondLine + System.getProperty("line.separator"));
						// A fresh game per header lets getSession read this hand's session. If the
						// hand's key was already seen, the earlier game replaces it just below.
						this.game = new PokerGame("Transcript ps file");
						this.game.setRoomImport(this);
						PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, this.getImportRoomType());
						this.game.setPseudoHero(pseudoHero);
						this.game.setHero(ownerPlayer);
						this.getSession(line, secondLine, "", new ArrayList<File>());

						String key;
						// Session type 2, which getSession sets for cash games, is keyed by the
						// built session name; tournaments are keyed by their id as text.
						if (this.game.getSessionType() == 2)
							key = this.game.getName();
						else
							key = ("" + this.game.getTid());
						if (sessionsLoads.containsKey(key))
						{
							this.game = sessionsLoads.get(key);
						}
						else sessionsLoads.put(key, this.game); //La session n'existe pas encore : on la stocke

						PokerHand hand = this.getHandTranscript(line, secondLine, buffer, handsLogs);

						if (hand != null)
						{
							logsToInsert.add(new TemporaryHandLog(handsLogs.toString(), this.game.getRoomType(), this.game.getTid(), hand.getStartDate(), key));
							// Logs are written in batches. A flush happens when the 51st entry is
							// added, so 120 hands are written as 51 and 51, then 18 after the
							// loop.
							if (logsToInsert.size() > 50)
							{
								SelnolinApplication.getHandService().insertTemporaryHandLogs(logsToInsert);
								logsToInsert.clear();
							}
						}
					}
				}
			}

			if (logsToInsert.size() > 0)
			{
				SelnolinApplication.getHandService().insertTemporaryHandLogs(logsToInsert);
				logsToInsert.clear();
			}

			List<String> keys = SelnolinApplication.getHandService().getTemporaryHandKeys();

			int nbHandsInDB = 0;
			
			for (String temp_id : keys)
			{
				// Each key gets a new game carrying the same hero name as the first pass, so hands
				// of different keys never share a session.
				this.game = new PokerGame("Transcript ps file");
				this.game.setRoomImport(this);
				PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, this.getImportRoomType());
				this.game.setPseudoHero(pseudoHero);
				this.game.setHero(ownerPlayer);

				boolean initSession = false;

				List<String> logs = SelnolinApplication.getHandService().getTemporaryHandLogsByKey(temp_id);

				for (String log : logs)
				{
					BufferedReader bufferHand = new BufferedReader(new StringReader(log));
					String firstLine = bufferHand.readLine();
					String secondLine = bufferHand.readLine();

					// The result is ignored because these logs were accepted in the first pass.
					// The call still refreshes isHomeGame and isZoom for this hand before
					// getSession and getHand read ids.
					this.setLanguageParsing(firstLine, secondLine);

					// Two lines are counted for the header pair consumed above; getHand counts the
					// lines of the hand body itself.
					this.game.addLineRead();
					this.game.addLineRead();

					// Session data come from the first log of the key only; the later hands of
					// that key share them.
					if (!initSession)
					{
						this.getSession(firstLine, secondLine, "", allFiles);
						initSession = true;
					}

					// keepBuffersForHud is passed as true, and getHand forwards it to
					// isHandComplete and endOfHand.
					PokerHand hand = this.getHand(firstLine, secondLine, bufferHand, true);

					if (hand != null)
						this.game.addHand(hand, false, true);

				}

				// Each session is saved as soon as its hands are parsed. getNewHandsInBD is read
				// right after, so the running total includes every key.
				this.game.save(1, true);

				nbHandsInDB+=this.game.getNewHandsInBD();
			}

			// The total is added to the game of the last key processed, or to the first-pass game
			// when no key was stored.
			if (this.game != null)
			{
				this.game.addNewHandsInBD(nbHandsInDB);
			}

			SelnolinApplication.getHandService().emptyTemporaryHandLogs();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns the hand-number text between a marker and the next ':'. The marker is the first '#',
	 * or ' #' in home-game mode. Example: 'Hand #2345: Hold'em ...' gives '2345'; callers then
	 * remove '-' and parse the result as a long. With no marker the whole line is cut at its first
	 * ':', and a missing ':' makes substring throw, which callers catch and log.
	 */
	public static String getHandNumString(String firstLine, boolean _isHomeGame)
	{
		String strNum = firstLine;
		if (!_isHomeGame)
		{
			int indexHandId1 = strNum.indexOf("#");
			int indexHandId3 = strNum.indexOf("#");

			if (indexHandId1 != -1 && indexHandId3 != -1)
			{
				if (indexHandId1 < indexHandId3)
				{
					strNum = firstLine.substring(firstLine.indexOf("#") + "#".length());
				}
				else
					strNum = firstLine.substring(firstLine.indexOf("#") + "#".length());
			}
			else if (indexHandId3 != -1)
			{
				strNum = firstLine.substring(firstLine.indexOf("#") + "#".length());
			}
			else if (indexHandId1 != -1)
			{
				strNum = firstLine.substring(firstLine.indexOf("#") + "#".length());
			}
		}
		else
		{
			if (strNum.contains(" #"))
				strNum = firstLine.substring(firstLine.indexOf(" #") + " #".length());
		}
		strNum = strNum.substring(0, strNum.indexOf(":"));

		return strNum;
	}

	/**
	 * Parses one hand for the first transcript pass and appends every line it reads to handsLog,
	 * so the hand can be stored and parsed again later by getHand. Unlike getHand, it counts no
	 * lines, gives rebuy and cashed-out summary lines no special handling, and reads tournament
	 * blinds only between ' (' and ') -'. It returns null when the hand number cannot be read or
	 * endOfHand rejects the hand. A hand of an unsupported variant is returned before its body is
	 * read.
	 */
	private PokerHand getHandTranscript(String firstLine, String secondLine, BufferedReader buffer, StringBuffer handsLog) throws Exception
	{
		this.setLanguageParsing(firstLine, secondLine);
		PokerHand hand = new PokerHand(this.game);
		hand.setNbSeats(this.game.getNbSeats());
		PokerStep stepPreflop = new PokerStep(PokerVariables.Step.PREFLOP, hand);
		hand.addStep(stepPreflop);

		String strDate = firstLine;

		// A date that fails to parse gives 0 from loadDateInMillisPs, so the hand starts at the
		// epoch instead of being dropped.
		Timestamp date = new Timestamp(this.loadDateInMillisPs(strDate));
		hand.setStartDate(date);
		// The button seat may already be in the second header line: '... Seat #4 is the button'
		// gives 4.
		if (secondLine.contains("Seat #") && !" is the button".isEmpty() && secondLine.contains(" is the button"))
		{
			String strButton = secondLine.substring(secondLine.indexOf("Seat #") + "Seat #".length());
			strButton = strButton.substring(0, strButton.indexOf(" is the button"));

			hand.setButtonSeat(Integer.parseInt(strButton));
		}

		hand = this.loadGameVariantHand(firstLine, hand);
		// For an unsupported variant, the rest of the hand's lines stay in the reader; the
		// caller's loop passes over them because they are not headers.
		if (hand.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT)
			return hand;

		try
		{
			String strNum = getHandNumString(firstLine, this.isHomeGame);
			strNum = strNum.replace("-", "");
			hand.setHandNum(Long.parseLong(strNum.trim()));
		}
		catch (Exception e)
		{
			this.loggerError(firstLine, 22);
			// The session error id is set only on a hand that is then discarded.
			hand.setHandNum(this.getSessionErrorId());
			return null;
		}

		// Tournament hands carry their own level and blinds in the header, while cash hands take
		// the stakes read once by getSession.
		if (this.game.getSessionType() == 1)
		{
			hand.setLevelRaw(HandLevels.readRaw(RoomVariables.RoomType.POKERSTARS, firstLine));

			try
			{
				String blindesStr = firstLine;
				float smallBlind = 0.00f;
				float bigBlind = 0.00f;

				// Example: '... (10/20) - ...' gives '10/20', so small blind 10 and big blind 20
				// once replaceCurrencies and FormatAmount have run.
				blindesStr = blindesStr.substring(blindesStr.indexOf(" (") + " (".length());
				blindesStr = blindesStr.substring(0, blindesStr.indexOf(") -"));

				smallBlind = this.FormatAmount(this.replaceCurrencies(blindesStr.split("/")[0]));
				bigBlind = this.FormatAmount(this.replaceCurrencies(blindesStr.split("/")[1]));

				hand.setSmallBlind(smallBlind);
				hand.setBigBlind(bigBlind);
			}
			catch (Exception e)
			{
				SelnolinUtils.error(e.getMessage(), e);
				this.loggerError(firstLine, 22);
			}

		}
		else
		{
			hand.setSmallBlind(this.game.getSbCashGame());
			hand.setBigBlind(this.game.getBbCashGame());
		}

		if (this.game.getSessionType() == 1)
			this.initTable(secondLine, hand);

		String line = "";
		// A hand ends at the first blank line
		while ( (line = buffer.readLine()) != null && line.trim().length() != 0)
		{
			handsLog.append(line + System.getProperty("line.separator"));

			String strButton = "1";
			// Any line that names the button seat updates it. Seat lines are registered only
			// before the summary starts, so the summary's 'Seat n:' lines reach manageSummary
			// instead.
			if (line.contains("Seat #") || (!" is the button".isEmpty() && line.contains(" is the button")))
			{
				strButton = line.substring(line.indexOf("Seat #") + "Seat #".length());
				strButton = strButton.substring(0, strButton.indexOf(" is the button"));
				hand.setButtonSeat(Integer.parseInt(strButton));
			}
			else if (line.contains("Seat ") && !hand.isSummaryIsLoading() && !hand.isOnlySummary())
			{
				if (this.game.getSessionType() == 1)
					this.initSeatMTT(line, hand);
				else this.initSeatCashGame(line, hand);
			}
			else if (line.startsWith("*** "))
			{
				this.initStep(line, hand);
			}
			else if (line.contains(" leaves the table") || line.contains(" will be allowed to play after the button") || line.contains(" has returned")
					|| line.contains("has timed out") || line.contains(" is sitting out") || line.contains("joins the table at seat #")
					|| line.contains("was removed from the table") || line.contains("was removed from the table") || line.contains("sits down")
					|| line.contains(" is disconnected") || line.contains(" is connected") || line.contains("sits out"))
			{
				//On ne fait rien de ces infos
			}
			else
			{
				// After '*** SUMMARY ***', initStep turns on summary mode, and lines then go to
				// manageSummary instead of manageStep.
				if (!hand.isSummaryIsLoading())
					this.manageStep(line, hand);
				else this.manageSummary(line, hand);
			}
		}

		// When no 'Dealt to' line named the hero, findHero matches the seated players against the
		// known hero names.
		if (hand.getHero() == null)
			this.findHero(hand);

		// endOfHand in RoomImport decides whether the hand is kept; false drops it.
		if (!super.endOfHand(hand, false)) return null;

		return (hand);
	}

	/**
	 * Every name stored for this room by the player service, loaded once when the importer is
	 * built. findHero compares seated names with these.
	 */
	private final List<String> heroPseudos = SelnolinApplication.getPlayerService().getAllPseudoNames(this.getImportRoomType());
	/**
	 * Prefixes of streets for boards run more than once; initStep keeps the first run and ignores
	 * the others.
	 */
	private static final String RUN_FIRST_PREFIX = "*** FIRST ";
	private static final String RUN_SECOND_PREFIX = "*** SECOND ";
	private static final String RUN_THIRD_PREFIX = "*** THIRD ";

	/**
	 * Takes the first seated player, in getPlayers order, whose name equals one of heroPseudos. A
	 * hero with no known cards gets two cards of value -1, or four for Omaha, so the card count
	 * matches the variant. The match also becomes the game's hero through a new owner player.
	 * Nothing changes when no name matches.
	 */
	private void findHero(PokerHand hand)
	{
		SelnolinUtils.warn("NO HERO, looking for him");
		for (PokerPlayer player : hand.getPlayers())
		{
			SelnolinUtils.warn("NO HERO, comparing " + player.getPseudo());
			for (String pseudo : this.heroPseudos)
			{
				SelnolinUtils.warn("NO HERO, comparing hero " + pseudo);
				if (player.getPseudo().equals(pseudo))
				{
					SelnolinUtils.warn("NO HERO, but found a corresponding one");
					if (player.getCards().isEmpty())
					{
						List<PokerCard> cards = new ArrayList<>();
						cards.add(new PokerCard(-1));
						cards.add(new PokerCard(-1));
						if (hand.getGameVariant().getGameType() == PokerVariables.GameType.OMAHA)
						{
							cards.add(new PokerCard(-1));
							cards.add(new PokerCard(-1));
						}
						player.setCards(cards);
					}
					hand.setHero(player);

					this.game.setPseudoHero(pseudo);
					PokerPlayer ownerPlayer = new PokerPlayer(pseudo, this.getImportRoomType());
					this.game.setHero(ownerPlayer);
					return;
				}
			}
		}
		SelnolinUtils.warn("NO HERO, didn't find a corresponding one");
	}

	/**
	 * Entry point for files on disk. Only the first file of allFiles is read; the whole list is
	 * stored on the game and passed on. After skipping filler lines, the first line picks the
	 * transcript path, the tournament-summary path, or the regular path. The regular path reads
	 * the session, finds the hero, checks the licence limit and parses every hand. Errors are
	 * logged rather than thrown, and the local readers are closed in finally.
	 */
	public void loadGame(List<File> allFiles, boolean keepBuffersForHud) throws Exception
	{
		File file = allFiles.get(0);
		this.game.setFileName(file.getAbsolutePath());
		Reader reader = null;
		BufferedReader buffer = null;
		try
		{
			// This also closes the reader fields used by loadHUDGame, through destroy.
			initCharset(file);

			reader = new InputStreamReader(new FileInputStream(file), this.charset);
			buffer = new BufferedReader(reader);

			this.game.setFiles(allFiles);
			String firstLine = buffer.readLine();
			if (firstLine != null)
				firstLine = firstLine.trim();
			// Skips blank lines, lines starting with '*********** # ', and one-character lines
			// whose character has no numeric value (Character.getNumericValue returns -1), such as
			// a lone byte-order mark. Reaching the end of the file here ends the import without
			// error.
			while (firstLine.isEmpty() || firstLine.startsWith("*********** # ") || firstLine.length() == 1 && Character.getNumericValue(firstLine.charAt(0)) == -1)
			{
				firstLine = buffer.readLine();
				if (firstLine == null)
				{
					buffer.close();
					reader.close();
					return;
				}
				firstLine = firstLine.trim();
			}

			// Lets subclasses whose files can begin mid-hand skip to the first header.
			// mayStartInsideAHand returns false here, so this loop never runs.
			while (this.mayStartInsideAHand() && !this.isEntete(firstLine))
			{
				firstLine = buffer.readLine();
				if (firstLine == null)
				{
					buffer.close();
					reader.close();
					return;
				}
				firstLine = firstLine.trim();
			}

			// Transcript files: the hero is read from the first 'Dealt to ' line, then the file is
			// reopened from its start because that scan consumed lines. A first line 'Hand #...'
			// counts only when it ends with ':'.
			if (firstLine.startsWith("Transcript for ") || firstLine.startsWith("Transcript for tournament ") || firstLine.startsWith("Hand #") && firstLine.endsWith(":"))
			{ //Transcript for

				String line = null;
				while ( (line = buffer.readLine()) != null)
				{
					if (line != null && line.contains("Dealt to "))
					{
						this.setHeroSession(line);
						break;
					}
				}

				buffer.close();
				reader.close();

				reader = new InputStreamReader(new FileInputStream(file), this.charset);
				buffer = new BufferedReader(reader);

				this.game.setNewGameEmpty(true);
				this.game.setRoomType(this.getImportRoomType());
				//On ne vérifie pas les limites sur les fichiers Transcripts, et il peut y avoir plusieurs transcripts d'un coup...
				//On ouvre chaque session différemment...
				loadTranscriptFile(buffer, allFiles);
			}
			else
			{ //La première ligne n'est pas un fichier Transcript pokerstars

				String secondLine = buffer.readLine();

				// A first line holding the tournament-summary marker is read as a summary. The
				// file is reopened so that loadSummary starts at the top, and copySummary then
				// receives the file.
				if (firstLine.contains("PokerStars Tournament #"))
				{ //Tournament summary

					buffer.close();
					reader.close();

					reader = new InputStreamReader(new FileInputStream(allFiles.get(0)), this.charset);
					buffer = new BufferedReader(reader);

					this.loadSummary(buffer, allFiles, keepBuffersForHud);

					this.game.setSummary(true);
					this.copySummary(allFiles.get(0), this.game);

					buffer.close();
					reader.close();

					return;
				}

				// Session type, id, seats, stakes or buy-in, and name all come from the first
				// header pair; later headers in the file reuse them until a cash split.
				this.getSession(firstLine, secondLine, file.getName(), allFiles);

				buffer.close();
				reader.close();

				// The file is reopened because getSession's two reads moved the reader, and the
				// hero scan needs the whole file.
				reader = new InputStreamReader(new FileInputStream(allFiles.get(0)), this.charset);
				buffer = new BufferedReader(reader);

				String line = null;
				while ( (line = buffer.readLine()) != null)
				{
					if (line != null && line.contains("Dealt to "))
					{
						this.setHeroSession(line);
						break;
					}
				}

				buffer.close();
				reader.close();

				// Unsupported variants are logged with type 1, and the file is skipped before any
				// hand is read.
				if (this.game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT)
				{
					this.loggerError("Session of unsupported games", 1);
					return;
				}

				// Cash sessions are checked against the big blind and tournaments against the
				// buy-in. A refusal logs type 2 with that value and stops the import.
				Boolean isLicenceOk;
				if (this.game.getSessionType() == 2)
					isLicenceOk = super.checkLimitCG(this.game, keepBuffersForHud);
				else isLicenceOk = super.checkLimitMTT(this.game, keepBuffersForHud);
				if (!isLicenceOk)
				{
					this.loggerError(this.game.getSessionType() == 1 ? "BUYIN :" + this.game.getBuyInWithRake() : "bb : " + this.game.getBbCashGame(), 2);
					return;
				}

				//Lecture de PLUSIEURS mains qui sont rassemblées dans un seul fichier
				reader = new InputStreamReader(new FileInputStream(file), this.charset);
				buffer = new BufferedReader(reader);

				line = null;
				// Start time of the last accepted hand, used to split cash sessions. It is null
				// until the first hand and again right after a split.
				Timestamp dateLastHand = null;
				PokerHand hand = new PokerHand(this.game);

				while ( (line = buffer.readLine()) != null)
				{

					// Cancellation is honoured only in a normal import; with keepBuffersForHud the
					// loop always reads to the end.
					if (!keepBuffersForHud && !SelnolinApplication.getGameService().isLoading())
					{
						this.game.getHands().clear();

						return;
					}

					this.game.addLineRead();

					boolean enteteFind = this.isEntete(line);
					if (enteteFind)
					{
						secondLine = buffer.readLine();
						this.setLanguageParsing(line, secondLine);

						this.game.addLineRead();

						// When more than 600000 ms (ten minutes) pass between the last hand and
						// this header, the current cash session is saved (unless
						// keepBuffersForHud), reset, and rebuilt from this header. Example: two
						// hands 601 seconds apart start a new session; two hands 600 seconds apart
						// do not.
						if (dateLastHand != null && this.game.getSessionType() == 2)
						{

							Timestamp dateNewHand = new Timestamp(this.loadDateInMillisPs(line));

							long nbMillis = dateNewHand.getTime() - dateLastHand.getTime();
							if (nbMillis > (1000 * 60 * 10))
							{

								// Incremented before getSession, so loadGameIDCashGame gives the
								// new session a different tid.
								this.numberOfCashGame++;

								if (!keepBuffersForHud)
									this.game.save(1, true);
								this.game.resetSession();

								// une grosse période de temps s'est écoulée, c'est donc une nouvelle session logiquement
								this.getSession(line, secondLine, file.getName(), allFiles);
								// The hero name read back from the game gets a new owner player,
								// so the new session has a hero before its first hand.
								String pseudoHero = this.game.getPseudoHero();
								PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, this.getImportRoomType());
								this.game.setHero(ownerPlayer);
								this.game.setPseudoHero(pseudoHero);
								dateLastHand = null;
							}

						}

						// keepBuffersForHud goes on to isHandComplete and endOfHand. A null result
						// means the hand was rejected, and dateLastHand keeps the previous start.
						hand = this.getHand(line, secondLine, buffer, keepBuffersForHud);

						if (hand != null)
						{
							this.game.addHand(hand, false, true);

							dateLastHand = hand.getStartDate();
						}
					}
				}
			}

		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally
		{
			// These are the local reader and buffer, not the fields used by loadHUDGame; errors
			// while closing them are ignored.
			try
			{
				reader.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				buffer.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Checks a header pair and sets the flags that change how ids are read. Fast-fold headers set
	 * isZoom and the game speciality (a tournament already set to fast-fold knockout keeps that
	 * value), and they are accepted without looking at the second line. Other headers are accepted
	 * only when the first line has a known prefix and the second contains 'Table'. Home-game
	 * headers are accepted either way and set isHomeGame. Any other pair logs type 22, unless the
	 * first line is empty, and returns false.
	 */
	protected boolean setLanguageParsing(String firstLine, String secondLine)
	{
		if (firstLine.contains("PokerStars Zoom Hand #") || firstLine.contains("Zoom Tournament") || firstLine.contains("Sisal Zoom Hand")
				|| firstLine.contains("Snai Zoom Hand") || firstLine.contains("Betfair Zoom Hand"))
		{

			this.isZoom = true;
			if (this.game.getSessionType() == 1)
			{
				if (this.game.getGameSpecialty() != FilterVariables.GameSpecialty.FAST_FOLD_MTT_KO_TYPE)
				{
				  System.err.println("GameSpecialty.FAST_FOLD_MTT_TYPE because old is "+this.game.getGameSpecialty().name());  
				   this.game.setGameSpecialty(FilterVariables.GameSpecialty.FAST_FOLD_MTT_TYPE);
				}	
			}
			else
				this.game.setGameSpecialty(FilterVariables.GameSpecialty.FAST_FOLD_CG_TYPE);

		}
		else if (!firstLine.contains("PokerStars Game") && !firstLine.contains("PokerStars Hand") && !firstLine.contains("Sisal Game")
				&& !firstLine.contains("Sisal Hand") && !firstLine.contains("Snai Game") && !firstLine.contains("Snai Hand")
				&& !firstLine.contains("Betfair Game") && !firstLine.contains("Betfair Hand") || !secondLine.contains("Table"))
		{
			if (!firstLine.contains("PokerStars Home Game Hand #"))
			{
				if (!firstLine.isEmpty())
					this.loggerError(firstLine, 22);
				return false;
			}
			else this.isHomeGame = true;
		}
		else this.isHomeGame = false;
		return true;
	}

	/**
	 * True when the line contains any known header prefix. It only spots the start of a hand;
	 * setLanguageParsing decides whether the hand is accepted.
	 */
	protected boolean isEntete(String firstLine)
	{
		if (firstLine.contains("PokerStars Game") || firstLine.contains("PokerStars Hand") || firstLine.contains("Sisal Game")
				|| firstLine.contains("Sisal Hand") || firstLine.contains("Sisal Zoom Hand") || firstLine.contains("Snai Game")
				|| firstLine.contains("Snai Hand") || firstLine.contains("Betfair Game") || firstLine.contains("Betfair Hand")
				|| firstLine.contains("Snai Zoom Hand") || firstLine.contains("Betfair Zoom Hand") || firstLine.contains("PokerStars Home Game Hand #")
				|| firstLine.contains("PokerStars Zoom Hand #"))
		{
			return true;
		}
		else return false;
	}

	/**
	 * Reads session data from a header pair into this.game: year and month from the hand date, the
	 * seat count, and then either tournament data (session type 1: id, variant, buy-in, name,
	 * shoot-out) or cash data (session type 2: id, variant, table name, currency, stakes, name).
	 * Any exception logs type 22 and keeps the fields set so far, with the file list and room type
	 * set again.
	 */
	private void getSession(String firstLine, String secondLine, String fileName, List<File> allFiles)
	{
		this.game.setRoomType(this.getImportRoomType());
		try
		{
			this.setLanguageParsing(firstLine, secondLine);
			long dateInMillis = this.loadDateInMillisPs(firstLine);
			Calendar dateSession = Calendar.getInstance();
			dateSession.setTimeInMillis(dateInMillis);
			this.game.setYear(dateSession.get(Calendar.YEAR));
			this.game.setMonth(dateSession.get(Calendar.MONTH));

			boolean isMTT = false;
			// A header is read as a tournament when it contains ' Tournament ' or
			// TOURNAMENT_TEXT_FIRSTLINE_2; every other header is read as cash.
			if (firstLine.contains(" Tournament ") || firstLine.contains(TOURNAMENT_TEXT_FIRSTLINE_2))
				isMTT = true;

			// The seat count defaults to 10. 'Table 'X' 9-max Seat #1 is the button' gives the
			// token just before '-max', here 9.
			String nbSeatStr = "10";
			if (secondLine.contains("-max")) //2e ligne...
			{
				nbSeatStr = secondLine.substring(0, secondLine.indexOf("-max"));
				nbSeatStr = nbSeatStr.substring(nbSeatStr.lastIndexOf(" ") + 1);
			}

			int nbSeats = Integer.parseInt(nbSeatStr);
			this.game.setNbSeats(nbSeats);

			String nameTournament = "";

			if (isMTT)
			{

				long tid = this.loadGameIDTournament(firstLine);
				this.game.setTid(tid);
				this.game.setSessionType(1);

				nameTournament = firstLine;
				nameTournament = this.subString(nameTournament, "Tournament #", ", ");

				String limitTournamentSTR = firstLine;

				// The tournament variant text lies after the first ', ' and before the first ' -
				// '. Example: '#123, $10+$1 USD Hold'em No Limit - ...' gives '$10+$1 USD Hold'em
				// No Limit'.
				if (limitTournamentSTR.contains(", "))
					limitTournamentSTR = limitTournamentSTR.substring(limitTournamentSTR.indexOf(", ") + ", ".length());
				limitTournamentSTR = limitTournamentSTR.substring(0, limitTournamentSTR.indexOf(" - "));
				this.loadGameVariantSession(limitTournamentSTR);
				// Unsupported tournament variants stop here; loadGame then logs the file and skips
				// it.
				if (this.game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT)
				{
					return;
				}

				this.loadBuyInRakeAndCurrency(firstLine);
				String name = this.getTournamentName(firstLine);
				// Home games are named after the text between ' {' and '} ' in the header.
				if (this.isHomeGame)
					name = "Home Game " + firstLine.substring(firstLine.indexOf(" {") + " {".length(), firstLine.indexOf("} "));
				super.buildNameMTT(false, this.game, name, this.getImportRoomType());

				if (this.isShootOut(firstLine))
					this.game.setGameSpecialty(FilterVariables.GameSpecialty.SHOOTOUT_TYPE);
			}
			else
			{

				this.game.setSessionType(2);

				long idSession = this.loadGameIDCashGame(firstLine);
				this.game.setTid(idSession);

				String limitCashSTR = "";
				limitCashSTR = firstLine;
				// The cash limit text runs from the first ': ' to the last ' - ', which keeps the
				// stakes in parentheses and drops the trailing time.
				limitCashSTR = limitCashSTR.substring(limitCashSTR.indexOf(": ") + ": ".length());

				limitCashSTR = limitCashSTR.substring(0, limitCashSTR.lastIndexOf(" - "));
				this.loadGameVariantSession(limitCashSTR);

				// Variant names are removed so that mainly the stakes remain. Longer names go
				// first, so 'No Limit Hold'em' is removed whole rather than leaving 'No '. Any
				// text left before the stakes is dropped later, when FormatAmount skips leading
				// non-digits.
				limitCashSTR = limitCashSTR.replace("No Limit Hold'em", "");
				limitCashSTR = limitCashSTR.replace("Limit Hold'em", "");
				limitCashSTR = limitCashSTR.replace("Pot Limit Hold'em", "");

				limitCashSTR = limitCashSTR.replace("Pot Limit Omaha", "");
				limitCashSTR = limitCashSTR.replace("Omaha Pot Limit", "");
				limitCashSTR = limitCashSTR.replace("Limit Omaha", "");
				limitCashSTR = limitCashSTR.replace("Omaha Hi/Lo", "");

				limitCashSTR = limitCashSTR.trim().replace(" -", "");

				// The table name is the text after the last 'Table '' up to the next quote.
				// Example: 'Table 'Alpha II' 6-max Seat #2 is the button' gives 'Alpha II', which
				// is stored as the temporary id.
				String name = secondLine;
				if (name.contains(" Seat #"))
					name = name.substring(0, name.indexOf(" Seat #"));
				if (name.contains("Table '"))
					name = name.substring(name.lastIndexOf("Table '") + "Table '".length());
				if (name.contains("'"))
					name = name.split("'")[0];
				this.game.setTidTemp(name);

				// Example: '($0.05/$0.10 USD)' gives DOLLAR. subCurrency and space removal then
				// leave '(0.05/0.10USD)', which is split at '/' into '(0.05' and '0.10USD)', and
				// these become 0.05 and 0.1.
				PokerVariables.Currency currency = this.getCurrency(limitCashSTR);
				limitCashSTR = this.subCurrency(limitCashSTR);
				limitCashSTR = limitCashSTR.replace(" ", "");

				// Sessions in FPP currency carry no rake.
				if (currency == PokerVariables.Currency.FPP)
					this.game.setRake(0f);

				this.game.setCurrency(currency);
				// Home-game stakes follow a '}' in the limit text, and everything up to it is
				// dropped.
				if (limitCashSTR.contains("}"))
					limitCashSTR = limitCashSTR.substring(limitCashSTR.indexOf("}") + "}".length());
				int indexSeparator = limitCashSTR.indexOf("/");
				String sbStr = limitCashSTR.substring(0, indexSeparator);
				String bbStr = limitCashSTR.substring(indexSeparator + "/".length());

				float sb = this.FormatAmount(sbStr.replace("(", "").trim());
				float bb = this.FormatAmount(bbStr.trim());

				this.game.setSbCashGame(sb);
				this.game.setBbCashGame(bb);

				if (this.isHomeGame)
					name = "Home Game '" + firstLine.substring(firstLine.indexOf(" {") + " {".length(), firstLine.indexOf("} ")) + "' " + name;

				// For fast-fold cash tables the name comes from the file name instead: the text
				// after 'HH', eight digits and spaces, up to the next ' -'. If nothing matches,
				// the header's table name is kept. Either way 'ZOOM : ' is prefixed before
				// buildNameCASH.
				if (this.isZoom)
				{
					try
					{
						// File name such as "HH20241002 Table Name - $0.10/$0.25"
						String realName = allFiles.get(0).getName();
						String regex = "HH\\d{8}\\s+([^\\-]+?)\\s+-";
						Pattern pattern = Pattern.compile(regex);
						Matcher matcher = pattern.matcher(realName);
						if (matcher.find())
						{
							name = matcher.group(1).trim();
							System.out.println("Nom trouvé : " + name);
						}
						else
						{
							System.out.println("Aucun nom trouvé.");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					name = "ZOOM : " + name;
				}

				super.buildNameCASH(this.game, name, this.getImportRoomType());
			}

		}
		catch (Exception e)
		{
			this.game.setFiles(allFiles);
			this.game.setRoomType(this.getImportRoomType());
			this.loggerError(firstLine, 22);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Turns a header or summary time into epoch milliseconds, using only the text after the last '
	 * - '. A client time ending in ' CET ' followed by a bracketed time goes to loadCetDate with
	 * both. Otherwise, when a bracket is present, the bracketed time is used. A bare time ending
	 * in ' CET' goes to loadCetDate alone. Anything else goes to RoomImport.loadDateInMillis once
	 * any ']' is cut. Failures log type 20 and return 0.
	 */
	private long loadDateInMillisPs(String line)
	{
		try
		{
			if (line.contains(" - "))
				line = line.substring(line.lastIndexOf(" - ") + " - ".length());

			if (line.contains("["))
			{
				// A client time followed by a bracketed ET time: when the client time is CET,
				// both are parsed in their own time zones.
				String dateOfClient = line.substring(0, line.indexOf("["));
				if (dateOfClient.endsWith(" CET "))
				{
					long date = loadCetDate(dateOfClient, line.substring(line.indexOf("[") + 1));
					// When loadCetDate gives 0, the client text alone is passed on to the generic
					// parser.
					if (date != 0)
						return date;
					line = dateOfClient;
				}
				else
				{
					line = line.substring(line.indexOf("[") + 1);
				}
			}
			else if (line.trim().endsWith(" CET"))
			{
				long date = loadCetDate(line, null);
				if (date != 0)
					return date;
			}

			if (line.contains("]"))
				line = line.substring(0, line.indexOf("]"));
			line.trim();

			return super.loadDateInMillis(line, this.getImportRoomType(), true);
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
			this.loggerError(line, 20); //Date non chargée
			return (0L);
		}
	}

	/**
	 * Parses times in the form 'yyyy/MM/dd H:mm:ss'. With only the client time, it returns that
	 * time's instant in the Paris zone. With an Eastern time as well, it returns the Eastern
	 * instant only when both instants show the same Paris wall-clock time. This chooses correctly
	 * between two instants that share a wall-clock time during the hour repeated when Paris clocks
	 * go back. If the two disagree, the client instant is kept. A parse failure returns 0, which
	 * callers treat as not found.
	 */
	private static long loadCetDate(String client, String et)
	{
		try
		{
			// Parse the client time in the Europe/Paris zone
			SimpleDateFormat cet = new SimpleDateFormat("yyyy/MM/dd H:mm:ss");
			cet.setTimeZone(CET_ZONE);
			long date = cet.parse(client.trim()).getTime();

			if (et == null)
				return date;

			// If there's a second time, parse it in the Eastern zone
			SimpleDateFormat eastern = new SimpleDateFormat("yyyy/MM/dd H:mm:ss");
			eastern.setTimeZone(ET_ZONE);
			long dateEt = eastern.parse(et.trim()).getTime();

			// Use the ET time only when both give the same CET time, otherwise keep the CET time
			if (!cet.format(new Date(dateEt)).equals(cet.format(new Date(date))))
				return date;
			return dateEt;
		}
		catch (Exception e)
		{
			return (0L);
		}
	}

	/**
	 * Parses one hand from a header pair, reading until a blank line or the end of the stream and
	 * counting each line on the game. It registers seats, streets, actions and summary lines,
	 * records rebuy lines, and skips summary lines about pots not awarded after a cash-out.
	 * handReadToEndOfFile records whether the end of the stream was hit. The hand is returned only
	 * when isHandComplete and RoomImport.endOfHand both accept it; otherwise null. Unsupported
	 * variants are returned at once, without reading the body.
	 */
	private PokerHand getHand(String firstLine, String secondLine, BufferedReader buffer, boolean keepBuffersForHud) throws Exception
	{
		// Reset first, so the early returns below report false to loadHUDGame.
		this.handReadToEndOfFile = false;
		this.setLanguageParsing(firstLine, secondLine);
		PokerHand hand = new PokerHand(this.game);
		hand.setNbSeats(this.game.getNbSeats());

		PokerStep stepPreflop = new PokerStep(PokerVariables.Step.PREFLOP, hand);
		hand.addStep(stepPreflop);

		String strDate = firstLine;

		Timestamp date = new Timestamp(this.loadDateInMillisPs(strDate));

		hand.setStartDate(date);

		if (secondLine.contains("Seat #") && !" is the button".isEmpty() && secondLine.contains(" is the button"))
		{
			String strButton = secondLine.substring(secondLine.indexOf("Seat #") + "Seat #".length());
			strButton = strButton.substring(0, strButton.indexOf(" is the button"));

			hand.setButtonSeat(Integer.parseInt(strButton));
		}
		hand = this.loadGameVariantHand(firstLine, hand);
		if (hand.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT)
			return hand;

		try
		{
			String strNum = getHandNumString(firstLine, this.isHomeGame);
			strNum = strNum.replace("-", "");
			hand.setHandNum(Long.parseLong(strNum.trim()));
		}
		catch (Exception e)
		{
			this.loggerError(firstLine, 22);
			hand.setHandNum(this.getSessionErrorId());
			SelnolinUtils.error(e.getMessage(), e);
			return null;
		}

		if (this.game.getSessionType() == 1)
		{
			hand.setLevelRaw(HandLevels.readRaw(RoomVariables.RoomType.POKERSTARS, firstLine));

			try
			{
				// Tournament blinds come from getBlindsTournament, which also accepts ') [' after
				// them. Euro and dollar signs are removed before FormatAmount.
				String blindesStr = this.getBlindsTournament(firstLine);
				float smallBlind = 0.00f;
				float bigBlind = 0.00f;

				smallBlind = this.FormatAmount(blindesStr.split("/")[0].replace("€", "").replace("$", ""));
				bigBlind = this.FormatAmount(blindesStr.split("/")[1].replace("€", "").replace("$", ""));

				hand.setSmallBlind(smallBlind);
				hand.setBigBlind(bigBlind);
			}
			catch (Exception e)
			{
				SelnolinUtils.error(e.getMessage(), e);
				this.loggerError(firstLine, 22);
			}

		}
		else
		{
			hand.setSmallBlind(this.game.getSbCashGame());
			hand.setBigBlind(this.game.getBbCashGame());
		}

		if (this.game.getSessionType() == 1)
			this.initTable(secondLine, hand);

		String line = "";

		// A hand ends at the first blank line
		while ( (line = buffer.readLine()) != null && line.trim().length() != 0)
		{
			this.game.addLineRead();

			String strButton = "1";
			// Unlike the transcript reader, this one takes the button only from lines that contain
			// both ' is the button' and 'Seat #'.
			if (line.contains(" is the button") && line.contains("Seat #"))
			{
				strButton = line.substring(line.indexOf("Seat #") + "Seat #".length());
				strButton = strButton.substring(0, strButton.indexOf(" is the button"));
				hand.setButtonSeat(Integer.parseInt(strButton));
			}
			else if (line.contains("Seat ") && !hand.isSummaryIsLoading() && !hand.isOnlySummary() && !line.contains("finished the tournament in "))
			{
				// Seat lines are registered only before the summary, and lines holding 'finished
				// the tournament in ' go to the action parser even when they contain 'Seat '.
				if (this.game.getSessionType() == 1)
					this.initSeatMTT(line, hand);
				else this.initSeatCashGame(line, hand);
			}
			else if (line.startsWith("*** "))
			{
				this.initStep(line, hand);
			}
			else if (line.contains(" leaves the table") || line.contains(" will be allowed to play after the button") || line.contains(" has returned")
					|| line.contains("has timed out") || line.contains(" is sitting out") || line.contains("joins the table at seat #")
					|| line.contains("was removed from the table") || line.contains("was removed from the table") || line.contains("sits down")
					|| line.contains(" is disconnected") || line.contains(" is connected") || line.contains("sits out"))
			{
				//On ne fait rien de ces infos
			}
			else if (line.contains(" re-buys and receives "))
			{
				// A rebuy line counts one rebuy for the first word of the line and never reaches
				// manageStep, so manageStep's price and double-rebuy handling does not run for
				// hands read here.
				String pseudo = line.substring(0, line.indexOf(' '));
				hand.addRebuysForPseudo(pseudo, 1);
			}
			else
			{
				if (!hand.isSummaryIsLoading())
					this.manageStep(line, hand);
				else
				{ //On a déjà eu "*** SUMMARY ***"
					// After a cash-out, the summary line for the pot not awarded is skipped,
					// because the cash-out amount was already recorded as the player's collect.
					if (hand.isCashout() && line.contains("(pot not awarded as player cashed out)"))
						continue;
					this.manageSummary(line, hand);
				}
			}
		}
		// True only when the loop stopped at the end of the stream rather than at a blank line,
		// meaning the hand may still be being written.
		this.handReadToEndOfFile = (line == null);

		if (hand.getHero() == null)
			this.findHero(hand);

		// isHandComplete returns true here, so acceptance rests on endOfHand alone.
		if (this.isHandComplete(hand, keepBuffersForHud, this.handReadToEndOfFile) && super.endOfHand(hand, keepBuffersForHud)) return hand;

		return (null);

	}

	/**
	 * Reads the tournament table number from the second header line: the text after the second
	 * space, up to the next quote. Example: 'Table '12345 7' 9-max ...' gives 7. On failure it
	 * logs type 22 and uses table 1.
	 */
	private void initTable(String line, PokerHand hand)
	{
		int table = 1;
		String numeroTableSTR = line;
		try
		{
			numeroTableSTR = numeroTableSTR.substring(numeroTableSTR.indexOf(" ") + " ".length());
			numeroTableSTR = numeroTableSTR.substring(numeroTableSTR.indexOf(" ") + " ".length());
			numeroTableSTR = numeroTableSTR.substring(0, numeroTableSTR.indexOf("'"));

			table = Integer.parseInt(numeroTableSTR);
			hand.setTable(table);
		}
		catch (Exception e)
		{
			this.loggerError(line, 22);
			hand.setTable(1);
		}
	}

	/**
	 * Registers a cash-game seat line with its seat, name and starting stack. Example: 'Seat 3:
	 * Player ($2.50 in chips)' gives seat 3, name 'Player' and 2.5. Non-breaking spaces are turned
	 * into spaces first, so the ': ' and ' (' searches work. Players listed as 'out of hand' are
	 * skipped, and any parse error logs type 16.
	 */
	private void initSeatCashGame(String line, PokerHand hand)
	{
		try
		{
			line = line.replace(Character.toChars(160)[0], ' ');

			String prefix = "Seat ";
			String suffix = ": ";
			String strSeat = line.substring(line.indexOf(prefix) + prefix.length());
			strSeat = strSeat.substring(0, strSeat.indexOf(suffix));
			int seat = Integer.parseInt(strSeat);

			prefix = ": ";
			String pseudo = line.substring(line.indexOf(prefix) + prefix.length());
			// The name ends at the last ' (', so a name containing ' (' still parses.
			pseudo = pseudo.substring(0, pseudo.lastIndexOf(" ("));

			// "Localplayer (name) out of hand (...)": keep only the name between the parentheses
			if (pseudo.contains("(") && pseudo.contains(" ") && pseudo.contains(")") && !pseudo.contains("((") && !pseudo.contains("))"))
			{
				pseudo = pseudo.substring(pseudo.indexOf("(") + 1, pseudo.indexOf(")"));
			}

			if (line.contains(") out of hand "))
			{
				// ignorer ces joueurs qui cherchent une table
				return;
			}

			String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
			strChips = strChips.substring(0, strChips.lastIndexOf(" in chips"));
			float chips = this.FormatAmount(strChips);
			super.setInitialChipsCG(seat, pseudo, chips, hand);
		}
		catch (Exception e)
		{
			this.loggerError(line, 16);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Registers a tournament seat line with seat, name, chips and bounty. It may also update the
	 * session currency from the seat's money text: a real-money currency replaces a non-real one
	 * or a different real one, and currency errors are ignored. Example: 'Seat 2: Player (1500 in
	 * chips, $5 bounty)' gives 1500 chips and DOLLAR, and the bounty of 5 is halved to 2.5 before
	 * setInitialChipsMTT.
	 */
	private void initSeatMTT(String line, PokerHand hand)
	{
		try
		{
			line = line.replace(Character.toChars(160)[0], ' ');

			String prefix = "Seat ";
			String suffix = ": ";
			String strSeat = line.substring(line.indexOf(prefix) + prefix.length());
			strSeat = strSeat.substring(0, strSeat.indexOf(suffix));
			int seat = Integer.parseInt(strSeat);

			prefix = ": ";
			String pseudo = line.substring(line.indexOf(prefix) + prefix.length());
			pseudo = pseudo.substring(0, pseudo.lastIndexOf(" ("));
			try
			{
				PokerVariables.Currency currency = this.getCurrency(line.substring(line.indexOf(prefix) + prefix.length() + pseudo.length() + 1));
				if (currency.isRealMoney() && this.getSession().getCurrency().isNotRealMoney())
				{
					this.game.setCurrency(currency);
				}
				else if (currency.isRealMoney() && this.getSession().getCurrency() != currency)
				{
					this.game.setCurrency(currency);
				}
			}
			catch (Exception e)
			{

			}
			if (line.contains(") out of hand "))
			{
				// ignorer ces joueurs qui cherchent une table
				return;
			}

			String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
			strChips = strChips.substring(0, strChips.lastIndexOf(" in chips"));
			float chips = this.FormatAmount(strChips);

			float bounty = 0f;
			if (line.contains(" bounty)"))
			{ // line = "Seat 2: Player (1370149.00D, 16.50 bounty)"
				String strBounty = line.substring(line.lastIndexOf(", ") + ", ".length(), line.lastIndexOf(" bounty)")).trim();
				bounty = this.FormatAmount(strBounty) / 2f;
			}

			super.setInitialChipsMTT(seat, pseudo, chips, bounty, hand, false);
		}
		catch (Exception e)
		{
			this.loggerError(line, 16);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Handles '*** ' lines. Board lines add a step and cards: the flop sets the board from the
	 * last bracket, while the turn and river append the last bracket, so '*** TURN *** [Ah Kd 7c]
	 * [2s]' adds 2s. Hole-card and show-down lines are ignored, and the summary line switches the
	 * hand into summary mode. Any other '*** ' line is logged with type 25.
	 */
	private void initStep(String line, PokerHand hand)
	{
		try
		{

			// For boards run more than once, '*** FIRST FLOP ***' becomes '*** FLOP ***' and is
			// parsed as usual. The first run's show-down and every second- or third-run line
			// return early.
			if (line.startsWith(RUN_FIRST_PREFIX))
			{
				if (line.contains(" SHOW DOWN ***"))
				{
					return;
				}
				// Only the first run of a board run several times is kept
				line = "*** " + line.substring(RUN_FIRST_PREFIX.length());
			}
			else if (line.startsWith(RUN_SECOND_PREFIX) || line.startsWith(RUN_THIRD_PREFIX))
			{
				return;
			}

			PokerVariables.Step stepType = PokerVariables.Step.PREFLOP;

			if (line.startsWith("*** HOLE CARDS ***"))
			{
				return;
			}
			else if (line.startsWith("*** FLOP *** "))
			{
				stepType = PokerVariables.Step.FLOP;
				String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
				List<PokerCard> cards = super.getCards(cardsStr);
				hand.setCards(cards);
			}
			else if (line.startsWith("*** TURN *** "))
			{
				stepType = PokerVariables.Step.TURN;
				String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
				List<PokerCard> cards = super.getCards(cardsStr);
				hand.getCards().addAll(cards);
			}
			else if (line.startsWith("*** RIVER *** "))
			{
				stepType = PokerVariables.Step.RIVER;
				String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
				List<PokerCard> cards = super.getCards(cardsStr);
				hand.getCards().addAll(cards);
			}
			else if (line.contains("*** SHOW DOWN ***"))
			{
				return;
			}
			else if (line.contains("*** SUMMARY ***"))
			{
				hand.setSummaryIsLoading(true);
				// No seated players when the summary starts means the hand has only a summary, and
				// the seat branch and manageSummary then ignore its lines.
				if (hand.getNbPlayers() == 0)
				{
					hand.setOnlySummary(true);
				}
				return;
			}

			// No board street matched, so the line is unknown.
			if (stepType == PokerVariables.Step.PREFLOP)
			{
				this.loggerError(line + " [" + hand.getHandNum() + "]", 25);
				return;
			}

			PokerStep step = new PokerStep(stepType, hand);
			step.setStep(stepType);
			hand.addStep(step);
		}
		catch (Exception e)
		{
			this.loggerError(line + " [" + hand.getHandNum() + "]", 25);
		}
	}

	/**
	 * Reader kept open between loadHUDGame calls, so each call continues where the previous one
	 * stopped. destroy, and initCharset through it, close it.
	 */
	Reader reader = null;

	BufferedReader buffer = null;

	/** Date of the last hand read by loadHUDGame, kept between calls. */
	private Timestamp hudDateLastHand = null;

	/**
	 * Set by getHand: true when the last hand stopped at the end of the stream instead of at a
	 * blank line.
	 */
	private boolean handReadToEndOfFile = false;

	/**
	 * Read-ahead limit for the marks in loadHUDGame. A hand longer than this many characters
	 * cannot be rewound, because BufferedReader.reset then throws and the error is logged.
	 */
	private static final int LIVE_HAND_MAX_CHARS = 65536;

	/**
	 * Closes and clears the HUD reader fields. The next loadHUDGame call then opens the file again
	 * from its first line, while hudDateLastHand is kept.
	 */
	@Override
	public void destroy()
	{

		IOUtils.closeQuietly(this.reader);
		this.reader = null;
		IOUtils.closeQuietly(this.buffer);
		this.buffer = null;
	}

	/**
	 * Reads the hands written since the previous call; summary files starting with "TS" are
	 * ignored. Hands are added after the read loop, or to their own session, which is then saved,
	 * just before a session split, and read lines are counted only when at least one hand was found.
	 */
	public void loadHUDGame(File file, RoomVariables.RoomType roomType) throws Exception
	{
		try
		{
			if (file.getName().startsWith("TS"))
			{
				// Tournament summary file, no hands to read
				return;
			}
			String line = null;
			// The file is opened only on the first call or after destroy. initCharset runs before
			// the fields are assigned because it closes them.
			if (this.reader == null)
			{
				this.initCharset(file);
				this.reader = new InputStreamReader(new FileInputStream(file), this.charset);
				this.buffer = new BufferedReader(this.reader);
			}

			// Split checks continue from the last hand of the previous call.
			Timestamp dateLastHand = hudDateLastHand;
			List<PokerHand> hands = new ArrayList<>();
			int nbNewLines = 0;
			int nbLinesAtMark = 0; //On ne garde que les lignes correspondant à des mains complètes

			// For files written while hands are played, the position before each unread hand is
			// marked, so a partial hand can be read again on the next call. nbLinesAtMark holds
			// the line count at that mark, so rewound lines are not counted.
			if(this.isWrittenWhilePlayed())
				this.buffer.mark(LIVE_HAND_MAX_CHARS);
			while ( (line = this.buffer.readLine()) != null)
			{
				nbNewLines++;

				boolean enteteFound = this.isEntete(line);
				if (enteteFound)
				{
					String secondLine = this.buffer.readLine();
					nbNewLines++;

					if(this.isWrittenWhilePlayed())
					{
						// A header with no second line yet is unfinished, so the reader rewinds to
						// the mark and reading stops.
						if (secondLine == null)
						{
							//No second line, can't have a hand
							this.buffer.reset();
							nbNewLines = nbLinesAtMark;
							break;
						}
					}
					PokerHand hand = this.getHand(line, secondLine, this.buffer, true);

					// A hand ended by the end of the file may still grow, so the reader rewinds
					// and the whole hand is read again next time.
					if (this.isWrittenWhilePlayed()  && this.handReadToEndOfFile)
					{
						//Hand is probably incomplete, reset to last mark
						this.buffer.reset();
						nbNewLines = nbLinesAtMark;
						break;
					}
					
					if (hand != null)
					{
						// Cash split rule as in loadGame: the finished session, with the hands read
						// before the split, is saved before the reset.
						if (dateLastHand != null && this.game.getSessionType() == 2)
						{
							this.setLanguageParsing(line, secondLine);

							Timestamp dateCurrentHand = new Timestamp(this.loadDateInMillisPs(line));

							long nbMillis = dateCurrentHand.getTime() - dateLastHand.getTime();

							if (nbMillis > (1000 * 60 * 10))
							{

								this.numberOfCashGame++;
								this.saveHandsBeforeSplit(hands);

								this.game.resetSession();

								// une grosse période de temps s'est écoulée, c'est donc une nouvelle session
								// (logiquement)
								List<File> allFiles = new ArrayList<>();
								allFiles.add(0, file);

								this.getSession(line, secondLine, file.getName(), allFiles);
								String pseudoHero = this.game.getPseudoHero();
								PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, this.getImportRoomType());
								this.game.setHero(ownerPlayer);
								this.game.setPseudoHero(pseudoHero);
								dateLastHand = null;
							}

						}
						hands.add(hand);
						dateLastHand = hand.getStartDate();
						this.hudDateLastHand = dateLastHand;
					}
				}
				// The mark moves past each consumed line or hand, so a rewind never re-reads a
				// hand already added.
				if(this.isWrittenWhilePlayed())
				{
					this.buffer.mark(LIVE_HAND_MAX_CHARS);
					nbLinesAtMark=nbNewLines;
				}
			}
			if(hands.size()>0)
				this.game.addLinesRead(nbNewLines);
			
			for (PokerHand hand : hands)
			{
				this.game.addHand(hand, true, true);
			}
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Looks for the summary file of tid in the room's hand-history folders and imports it through
	 * loadGame, which sends it to loadSummary because of its first line. Nothing happens when no
	 * file is found, and exceptions are swallowed.
	 */
	public void importSummaryOfTournamentId(long tid)
	{
		try
		{
			System.err.println("importSummaryOfTournamentId");
			Room site = SelnolinApplication.getRoomService().getRoom(this.getImportRoomType());
			List<File> handHistoryFolders = site.getHandHistoryFolders();
			File summary = this.findSummary(handHistoryFolders, tid);
			if (summary != null)
			{
				System.err.println("importSummaryOfTournamentId found");
				List<File> files = new ArrayList<>();
				files.add(0, summary);
				this.loadGame(files, false);
			}
		}
		catch (Exception e)
		{
			return;
		}
	}

	/**
	 * Depth-first search. A match is a file whose name starts with 'TS' and contains 'T' followed
	 * by the id, so id 123 needs 'T123' in the name. The first match in listing order is returned,
	 * or null if there is none.
	 */
	private File findSummary(List<File> handHistoryFolders, long id)
	{
		for (File file : handHistoryFolders)
		{
			if (file.isFile())
			{
				if (file.getName().contains("T" + id) && file.getName().startsWith("TS"))
					return file;
			}
			else
			{
				File summary = this.findSummary(file.listFiles(), id);
				if (summary != null)
					return summary;
			}
		}

		return null;
	}

	/**
	 * The same search over listFiles results. listFiles returns null for a non-directory or an I/O
	 * error, which counts as no match.
	 */
	private File findSummary(File[] handHistoryFolders, long id)
	{
		if (handHistoryFolders == null)
			return null;

		for (File file : handHistoryFolders)
		{
			if (file.isFile())
			{
				if (file.getName().contains("T" + id) && file.getName().startsWith("TS"))
					return file;
			}
			else
			{
				File summary = this.findSummary(file.listFiles(), id);
				if (summary != null)
					return summary;
			}
		}

		return null;
	}

	/**
	 * Reads the hero name from a 'Dealt to ' line and sets it on the game with a new owner player;
	 * 'Dealt to Player [Ah Kd]' gives 'Player'. The line is assumed to start with 'Dealt to '. A
	 * line without ' [' logs type 22.
	 */
	private void setHeroSession(String line)
	{
		try
		{
			String pseudo = line.substring("Dealt to ".length(), line.lastIndexOf(" ["));
			this.game.setPseudoHero(pseudo);
			PokerPlayer ownerPlayer = new PokerPlayer(pseudo, this.getImportRoomType());
			this.game.setHero(ownerPlayer);
		}
		catch (Exception e)
		{
			this.loggerError(line, 22);
		}
	}

	/**
	 * Parses a player action line. It first finds the acting player, then maps the rest of the
	 * line to an event through the chain of tests below, recording amounts, cards, finishes,
	 * bounties and tickets. Names can contain ': ' or spaces, so the name is grown piece by piece
	 * until a seated player matches. Lines naming several players (shared bounties) are handled
	 * when both name searches fail, and unrecognised lines log type 30.
	 */
	private void setPokerAction(String line, PokerHand hand)
	{
		String pseudo = "";
		PokerPlayer player = null;
		PokerStep step = hand.getLastStep();
		String strAction = "";
		try
		{

			line = line.replace(Character.toChars(160)[0], ' ');

			// First try: the name is the text before ': ', as in 'Player: calls 10'. If it names
			// no seated player, the next ': '-separated piece is appended with a space and tried.
			// When the pieces run out, a substring call throws and the space-based search below
			// takes over.
			pseudo = line.substring(0, line.indexOf(": "));
			player = hand.getPlayer(pseudo);
			String resteLigne = line;
			strAction = line.substring(line.indexOf(": ") + ": ".length());
			int index = line.indexOf(": ");
			while (player == null)
			{
				resteLigne = resteLigne.substring(resteLigne.indexOf(": ") + ": ".length());
				index = resteLigne.indexOf(": ");
				if (index != -1)
					pseudo = pseudo + " " + resteLigne.substring(0, index);
				player = hand.getPlayer(pseudo);
				strAction = resteLigne;
				strAction = strAction.substring(strAction.indexOf(": ") + ": ".length());
			}
		}
		catch (Exception e1)
		{
			// Notices that betting is capped are not actions.
			if (line.contains("Betting is capped")) return;
			try
			{
				// Second try, for lines without ': ', such as 'Player One finished the tournament
				// in 5th place'. 'Player' is tried first, then 'Player One', until a seated name
				// matches, and the rest of the line becomes the action.
				pseudo = line.substring(0, line.indexOf(" "));
				player = hand.getPlayer(pseudo);
				String resteLigne = line;
				strAction = line.substring(line.indexOf(" ") + " ".length());
				while (player == null)
				{
					resteLigne = resteLigne.substring(resteLigne.indexOf(" ") + " ".length());
					pseudo = pseudo + " " + resteLigne.substring(0, resteLigne.indexOf(" "));
					player = hand.getPlayer(pseudo);
					strAction = resteLigne;
					strAction = strAction.substring(strAction.indexOf(" ") + " ".length());
				}
			}
			catch (Exception e2)
			{
				//Ce sont les bounties... pour les knockout
				if (line.contains(" bounty for eliminating")&& line.contains(" splitting the "))
				{
					//PlayerA, PlayerB splitting the $50.20 bounty for eliminating PlayerC and ...
					try
					{
						// A shared bounty is divided evenly: '$50.20' between two names gives
						// 25.10 each, and the hero's share is also added to the game's knockout
						// total. A real-money prize in a session not yet in real money sets the
						// buy-in to 0 and adopts the prize currency.
						String amountWinStr = this.subString(line, " splitting the ", " bounty for eliminating");
						float amountWin = this.FormatAmount(amountWinStr);
						
						String[] pseudos= line.substring(0, line.indexOf(" splitting the ")).split(", ");
						String against = "";
						try
						{
							// The eliminated name is taken after ' for eliminating ' up to ' and
							// '. A failure here only warns, and the name stays empty.
							against = strAction.substring(strAction.indexOf(" for eliminating ") + " for eliminating ".length());
							against = against.substring(0, against.indexOf(" and ")).trim();
						}
						catch (Exception exc)
						{
							SelnolinUtils.warn("Error while getting bounty opponent", exc);
						}
						
						for(int i=0; i < pseudos.length; i++)
						{
							String pseudoCurrent =pseudos[i];
							
							player = hand.getPlayer(pseudoCurrent);
							
							if(player!= null)
							{
							
								if (this.game.getCurrency().isNotRealMoney())
								{
									PokerVariables.Currency currencyPrize = this.getCurrency(amountWinStr);
									if (currencyPrize.isRealMoney())
									{
										this.game.setBuyInWithRake(0f);
										this.game.setCurrency(currencyPrize);
									}
								}
								
								super.addPokerAction(player, hand, StatisticVariables.HandEventType.WIN_BOUNTY, against, amountWin/(float)pseudos.length);
								
								if(player.getPseudo().equals(this.game.getPseudoHero()))
									this.game.addAmountKO(amountWin/(float)pseudos.length);
							}
						}
					}
					catch (Exception e)
					{
						SelnolinUtils.error(e.getMessage(), e);
						this.loggerError(line, 30); //Action non reconnue
					}
					return;
				}
				// The same split applies to the 'split the' wording, but the event is recorded
				// without the eliminated name.
				if (line.contains(" split the ")&& line.contains(" bounty for eliminating "))
				{
					//PlayerA, PlayerB split the $50.20 bounty for eliminating PlayerC
					try
					{
						String amountWinStr = this.subString(line, " split the ", " bounty for eliminating ");
						float amountWin = this.FormatAmount(amountWinStr);
						
						String[] pseudos= line.substring(0, line.indexOf(" split the ")).split(", ");
						String against = "";
						try
						{
							against = strAction.substring(strAction.indexOf(" bounty for eliminating ") + " bounty for eliminating ".length());
							against = against.trim();
						}
						catch (Exception exc)
						{
							SelnolinUtils.warn("Error while getting bounty opponent", exc);
						}
						
						for(int i=0; i < pseudos.length; i++)
						{
							String pseudoCurrent =pseudos[i];
							
							player = hand.getPlayer(pseudoCurrent);
							
							if(player!= null)
							{
							
								if (this.game.getCurrency().isNotRealMoney())
								{
									PokerVariables.Currency currencyPrize = this.getCurrency(amountWinStr);
									if (currencyPrize.isRealMoney())
									{
										this.game.setBuyInWithRake(0f);
										this.game.setCurrency(currencyPrize);
									}
								}
								
								super.addPokerAction(player, hand, StatisticVariables.HandEventType.WIN_BOUNTY, amountWin/(float)pseudos.length);
								
								if(player.getPseudo().equals(this.game.getPseudoHero()))
									this.game.addAmountKO(amountWin/(float)pseudos.length);
							}
						}
					}
					catch (Exception e)
					{
						SelnolinUtils.error(e.getMessage(), e);
					}
					return;
				}

				// No name matched and the line is not a shared bounty, so type 30 is logged and
				// the line is dropped.
				SelnolinUtils.info("PokerStarsSessionsManager.setPokerAction()*********pseudo unrecognize : " + line);
				this.loggerError(line, 30); //Action non reconnue
				return;
			}
		}

		try
		{
			StatisticVariables.HandEventType type = StatisticVariables.HandEventType.NONE;
			float amount = 0.00f;

			if (strAction.startsWith("folds"))
			{
				type = StatisticVariables.HandEventType.FOLD;
				try
				{
					// Cards shown at a fold are kept only when their count fits the variant: 2 for
					// Hold'em, 5 for Omaha.
					if (line.contains("[") && line.contains("]"))
					{
						String strCards = "";
						strCards = line.substring(line.lastIndexOf("[") + "[".length(), line.lastIndexOf("]"));
						List<PokerCard> cards = super.getCards(strCards);

						if ( (hand.getGameVariant().isHoldem() && cards.size() == 2) || (hand.getGameVariant().isOmaha() && cards.size() == 5))
						{
							player.setCards(cards);
							player.setFoldedWithCards(true);
						}
					}
				}
				catch (Exception e)
				{
					this.loggerError(line + "[" + hand.getHandNum() + "]", 29);
				}
			}
			else if (strAction.startsWith("posts the ante "))
			{
				type = StatisticVariables.HandEventType.POSTS_ANTE;
				// The ante is the amount after 'posts the ante ', and the hand keeps the largest
				// ante seen: posts of 25 and 50 leave 50.
				String strAnte = line.substring(line.lastIndexOf("posts the ante ") + "posts the ante ".length()).replace(" and is all-in", "");
				float ante = this.FormatAmount(strAnte);
				amount = ante;
				if (hand.getAnte() < ante)
					hand.setAnte(ante);

			}
			else if (strAction.startsWith("posts small blind "))
			{
				type = StatisticVariables.HandEventType.POSTS_SB;
				String strSB = line.substring(line.lastIndexOf("posts small blind ") + "posts small blind ".length()).replace(" and is all-in", "");
				float sb = this.FormatAmount(strSB);
				amount = sb;
				player.setSmallBlind(true);
			}
			else if (strAction.startsWith("posts big blind "))
			{
				type = StatisticVariables.HandEventType.POSTS_BB;
				String strBB = line.substring(line.lastIndexOf("posts big blind ") + "posts big blind ".length()).replace(" and is all-in", "");
				if(strBB.endsWith(" out of position"))
					strBB=strBB.replace(" out of position","");
				float bb = this.FormatAmount(strBB);
				amount = bb;
			}
			else if (strAction.startsWith("posts small & big blinds"))
			{ //"posts small & big blinds 2.000"
				type = StatisticVariables.HandEventType.POSTS_BB;
				// Small and big blind posted together: the part above the session big blind is
				// recorded as a dead blind, and the rest as a big blind. With a 0.10 big blind,
				// posting 0.15 records 0.05 dead and 0.10 big blind.
				String strBB = line.substring(line.lastIndexOf("posts small & big blinds") + "posts small & big blinds".length()).replace(" and is all-in", "");
				if(strBB.endsWith(" out of position"))
					strBB=strBB.replace(" out of position","");
				float missBB = this.FormatAmount(strBB);
				missBB = missBB - this.game.getBbCashGame();
				if (missBB > 0)
					super.addPokerAction(player, hand, StatisticVariables.HandEventType.POSTS_DEAD_BB, missBB);
				amount = this.game.getBbCashGame();
			}
			else if (strAction.startsWith("posts small & big blinds"))
			{ //"posts small & big blinds 2.000"
				type = StatisticVariables.HandEventType.POSTS_BB;
				String strBB = line.substring(line.lastIndexOf("posts small & big blinds") + "posts small & big blinds".length()).replace(" and is all-in", "");
				if(strBB.endsWith(" out of position"))
					strBB=strBB.replace(" out of position","");
				float missBB = this.FormatAmount(strBB);
				missBB = missBB - this.game.getBbCashGame();
				if (missBB > 0)
					super.addPokerAction(player, hand, StatisticVariables.HandEventType.POSTS_DEAD_BB, missBB);
				amount = this.game.getBbCashGame();
			}
			else if (strAction.startsWith("checks"))
			{
				type = StatisticVariables.HandEventType.CHECK;
			}

			else if (strAction.startsWith("calls "))
			{
				type = StatisticVariables.HandEventType.CALL;
				// The amount follows the last 'calls ', with ' and is all-in' removed, so 'calls
				// 40 and is all-in' gives 40.
				String amountSTR = line.substring(line.lastIndexOf("calls ") + "calls ".length()).replace(" and is all-in", "");
				amount = this.FormatAmount(amountSTR);
			}
			else if (strAction.startsWith("bets "))
			{
				type = StatisticVariables.HandEventType.BET;
				String amountSTR = line.substring(line.lastIndexOf("bets ") + ("bets ").length()).replace(" and is all-in", "");

				amount = this.FormatAmount(amountSTR);

			}
			else if (strAction.startsWith("raises "))
			{
				type = StatisticVariables.HandEventType.RAISE;
				// Raises are recorded as the total after ' to ', with commas removed first, so
				// 'raises 1,000 to 2,500' gives 2500.
				String amountSTR = line.substring(line.lastIndexOf("raises ") + "raises ".length()).replace(" and is all-in", "").replace(",", ""); // execpt for amount bigger than 1000, the amount never contains comma
				String[] ammounts = amountSTR.split(" to "); // for example: "2,500.00 to 2,500.00"
				amountSTR = ammounts[1];
				amount = this.FormatAmount(amountSTR);
			}
			else if (strAction.startsWith("shows "))
			{
				type = StatisticVariables.HandEventType.SHOW;
				try
				{
					if (line.contains("[") && line.contains("]"))
					{
						String strCards = "";
						strCards = line.substring(line.lastIndexOf("[") + "[".length(), line.lastIndexOf("]"));
						player.setCards(super.getCards(strCards));
					}
				}
				catch (Exception e)
				{
					this.loggerError(line + "[" + hand.getHandNum() + "]", 29);
				}
			}
			else if (strAction.startsWith("collected "))
			{
				// "collected $7813"
				String amountSTR = line.substring(line.lastIndexOf("collected ") + "collected ".length());
				// Only the first token after 'collected ' counts. It goes to the player's seat
				// collect, and is 0 when it does not parse.
				if (amountSTR.contains(" "))
					amountSTR = amountSTR.substring(0, amountSTR.indexOf(" ")); // "collected $7813 | Rake $143" => amountSTR = $7813
				try
				{
					amount = this.FormatAmount(amountSTR);
				}
				catch (Exception e)
				{
					this.loggerError(line + "[" + hand.getHandNum() + "]", 31);
				}

				hand.addSeatCollect(player.getSeat(), amount);
			}
			else if (strAction.contains("mucked "))
			{
				// A muck that shows cards records MUCK and the cards; a muck without cards records
				// REALLYMUCK.
				String strCards = "";
				if (strAction.contains("["))
				{
					strCards = strAction.substring(strAction.lastIndexOf("[") + "[".length(), strAction.lastIndexOf("]"));
					player.setCards(super.getCards(strCards));
					super.addPokerAction(player, hand, StatisticVariables.HandEventType.MUCK, 0.00f);
				}
				else super.addPokerAction(player, hand, StatisticVariables.HandEventType.REALLYMUCK, 0.00f);
			}
			else if (strAction.contains("mucks hand"))
			{
				// Nothing to record
			}
			else if (strAction.contains("doesn't show hand"))
			{
				super.addPokerAction(player, hand, StatisticVariables.HandEventType.REALLYMUCK, 0.00f);
			}
			else if (strAction.contains("finished the tournament in "))
			{
				//finished the tournament in 6th place and received $11.06.
				String placeStr = strAction.substring(strAction.indexOf("finished the tournament in ") + "finished the tournament in ".length());
				// The place is the text up to ' place', with its suffix letters removed, so '6th',
				// '2nd', '3rd', '21st' and '1er' give 6, 2, 3, 21 and 1. The finish goes to the
				// event, to the hand and, for the hero, to the game's hero. A prize after ' and
				// receives ' or ' and received ' becomes raw gain.
				if (strAction.contains(" place"))
					placeStr = placeStr.substring(0, placeStr.indexOf(" place"));
				else if (strAction.contains(" place"))
					placeStr = placeStr.substring(0, placeStr.indexOf(" place"));

				int place = Integer.parseInt(placeStr.replace("st", "").replace("n", "").replace("th", "").replace("d", "").replace("r", "").replace("e", ""));
				super.addPokerAction(player, hand, StatisticVariables.HandEventType.FINISH, place);
				hand.addFinishForPseudo(pseudo, place);

				if (player.getPseudo().equals(this.game.getPseudoHero()))
					this.game.getHero().setFinish(place);

				if (strAction.contains(" and receives "))
				{
					String amountWinStr = strAction.substring(strAction.indexOf(" and receives ") + " and receives ".length());
					float amountWin = this.FormatAmount(amountWinStr);
					hand.addRawGainForPseudo(pseudo, amountWin);
				}
				if (strAction.contains(" and received "))
				{
					// 5th RECEIVED "$31.88"
					String amountWinStr = strAction.substring(strAction.indexOf(" and received ") + " and received ".length());
					float amountWin = this.FormatAmount(amountWinStr);
					hand.addRawGainForPseudo(pseudo, amountWin);
				}
			}
			else if (strAction.contains("finished the tournament in "))
			{
				String placeStr = strAction.substring(strAction.indexOf("finished the tournament in ") + "finished the tournament in ".length());
				if (strAction.contains(" place"))
					placeStr = placeStr.substring(0, placeStr.indexOf(" place"));
				else if (strAction.contains(" place"))
					placeStr = placeStr.substring(0, placeStr.indexOf(" place"));

				int place = Integer.parseInt(placeStr.replace("st", "").replace("n", "").replace("th", "").replace("d", "").replace("r", "").replace("e", ""));
				super.addPokerAction(player, hand, StatisticVariables.HandEventType.FINISH, place);
				hand.addFinishForPseudo(pseudo, place);

				if (player.getPseudo().equals(this.game.getPseudoHero()))
					this.game.getHero().setFinish(place);

				if (strAction.contains(" and receives "))
				{
					String amountWinStr = strAction.substring(strAction.indexOf(" and receives ") + " and receives ".length());
					float amountWin = this.FormatAmount(amountWinStr);
					hand.addRawGainForPseudo(pseudo, amountWin);
				}
				if (strAction.contains(" and received "))
				{
					String amountWinStr = strAction.substring(strAction.indexOf(" and received ") + " and received ".length());
					float amountWin = this.FormatAmount(amountWinStr);
					hand.addRawGainForPseudo(pseudo, amountWin);
				}
			}
			else if (strAction.contains("finished the tournament"))
			{
				// Other 'finished the tournament' wordings are ignored.
				return;
			}
			else if (strAction.contains(" wins the tournament "))
			{
				// Winning the tournament is a finish in place 1, and the prize after ' and
				// receives ' or ' and received ' becomes raw gain.
				super.addPokerAction(player, hand, StatisticVariables.HandEventType.FINISH, 1.0f);
				hand.addFinishForPseudo(pseudo, 1);

				if (strAction.contains(" and receives "))
				{
					// wins the tournament and receives $48.48 | wins the tournament and receives $295.82 - congratulations!
					String amountWinStr = strAction.substring(strAction.indexOf(" and receives ") + " and receives ".length());
					float amountWin = this.FormatAmount(amountWinStr);
					hand.addRawGainForPseudo(pseudo, amountWin);
				}
				else if (strAction.contains(" and received "))
				{
					// wins the tournament and received $791.75
					String amountWinStr = strAction.substring(strAction.indexOf(" and received ") + " and received ".length());
					float amountWin = this.FormatAmount(amountWinStr);
					hand.addRawGainForPseudo(pseudo, amountWin);
				}

			}
			else if (strAction.contains("seconds left to act"))
			{
				super.addPokerAction(player, hand, StatisticVariables.HandEventType.TANK, 0f);
			}
			else if (strAction.contains(" bounty for eliminating"))
			{
				// Winning a whole bounty also sets the player's own bounty to the amount won.
				if (strAction.contains("wins the "))
				{
					String amountWinStr = this.subString(strAction, "wins the ", " bounty for eliminating");
					float amountWin = this.FormatAmount(amountWinStr);
					
					String against = "";
					try
					{
						against = strAction.substring(strAction.indexOf(" bounty for eliminating") + " bounty for eliminating".length());
						against = against.trim();
					}
					catch (Exception exc)
					{
						SelnolinUtils.warn("Error while getting bounty opponent", exc);
					}
					
					super.addPokerAction(player, hand, StatisticVariables.HandEventType.WIN_BOUNTY, against, amountWin);
					if(player.getPseudo().equals(this.game.getPseudoHero()))
						this.game.addAmountKO(amountWin);
					
					player.setOwnBounty(amountWin);
					
				}
				else if (strAction.contains(" splitting the "))
				{
					String amountWinStr = this.subString(strAction, " splitting the ", " bounty for eliminating");
					float amountWin = this.FormatAmount(amountWinStr);
					super.addPokerAction(player, hand, StatisticVariables.HandEventType.WIN_BOUNTY, amountWin);
					if(player.getPseudo().equals(this.game.getPseudoHero()))
						this.game.addAmountKO(amountWin);
				}
			}
			else if (strAction.startsWith("wins ") && strAction.contains(" for eliminating "))
			{
				//wins $7.62 for eliminating Player and ...
				String amountWinStr = this.subString(strAction, "wins ", " for eliminating ");
				// Example: 'wins $7.62 for eliminating Player and ...' gives 7.62 against
				// 'Player'. Without ' and ' after the name, substring throws and the outer catch
				// logs type 30.
				String against = strAction.substring(strAction.indexOf(" for eliminating ") + " for eliminating ".length());
				against = against.substring(0, against.indexOf(" and ")).trim();
				float amountWin = this.FormatAmount(amountWinStr);
				super.addPokerAction(player, hand, StatisticVariables.HandEventType.WIN_BOUNTY, against, amountWin);
				
				if(player.getPseudo().equals(this.game.getPseudoHero()))
					this.game.addAmountKO(amountWin);
				
				if (line.contains("and their own bounty increases by "))
				{
					try
					{
						//wins $2.32 for eliminating Player and their own bounty increases by $2.32 to $46.40
						Float ownBounty = this.FormatAmount(line.substring(line.lastIndexOf(" to ") + " to ".length()));
						player.setOwnBounty(ownBounty);
					}
					catch (Exception exc)
					{
						SelnolinUtils.warn("Error while getting own bounty", exc);
					}
				}
			}
			else if (strAction.startsWith("wins ") && strAction.contains(" for splitting the elimination "))
			{
				//wins $15.61 for splitting the elimination of Player
				String amountWinStr = this.subString(strAction, "wins ", " for splitting the elimination ");
				float amountWin = this.FormatAmount(amountWinStr);
				super.addPokerAction(player, hand, StatisticVariables.HandEventType.WIN_BOUNTY, amountWin);
				if(player.getPseudo().equals(this.game.getPseudoHero()))
					this.game.addAmountKO(amountWin);
			}
			else if (strAction.contains("wins an entry to tournament "))
			{
				// wins an entry to tournament '...' in the hand
				String tournoi = strAction.substring(strAction.indexOf("wins an entry to tournament "));
				// For the hero, an entry ticket sets the ticket to -1 on both the game's hero and
				// its player record; errors are ignored.
				if (!"' ticket".isEmpty() && tournoi.contains("' ticket"))
					tournoi = tournoi.substring(0, tournoi.indexOf("' ticket"));

				try
				{
					if (pseudo.equals(this.game.getPseudoHero()))
					{
						this.game.getHero().setTicket(-1.0f);
						this.game.getPlayer(this.game.getPseudoHero()).setTicket(-1.0f);
					}
				}
				catch (Exception e)
				{

				}
			}
			else if (strAction.contains("wins a '"))
			{
				//wins a '...' ticket in the hand
				String tournoi = strAction.substring(strAction.indexOf("wins a '"));
				// For the hero, a ticket whose text contains 'FR Step ' adds its step value as raw
				// gain. A recognised pass adds its fixed value and switches a game not in real
				// money to EURO with a 0 buy-in. Any other ticket sets the ticket to -1.
				if (!"' ticket".isEmpty() && tournoi.contains("' ticket"))
					tournoi = tournoi.substring(0, tournoi.indexOf("' ticket"));

				if (pseudo.equals(this.game.getPseudoHero()))
				{
					float amountPass = this.getMoneyOfPowerPathTicket(tournoi);
					if(tournoi.contains("FR Step "))
					{
						float amountTicket = this.getMoneyOfStepTicket(tournoi);
						this.game.getPlayer(player.getPseudo()).addRawGain(amountTicket);
					}
					else if (amountPass >= 0f)
					{
						if (this.game.getCurrency().isNotRealMoney())
						{

							this.game.setBuyInWithRake(0f);
							this.game.setCurrency(PokerVariables.Currency.EURO);
						}

						this.game.getPlayer(player.getPseudo()).addRawGain(amountPass);
					}

					else
					{ //Cas du ticket classique
						this.game.getPlayer(this.game.getPseudoHero()).setTicket(-1.0f);
						this.game.getHero().setTicket(-1.0f);
					}
				}
			}
			else if (strAction.contains("cashed out the hand for "))
			{
				//"Player cashed out the hand for $200"
				String amountWinStr = strAction.substring(strAction.indexOf("cashed out the hand for ") + "cashed out the hand for ".length());
				// A cash-out amount counts as the seat's collect, and the cash-out flag makes
				// getHand skip the summary line for the pot not awarded.
				float amountWin = this.FormatAmount(amountWinStr);
				hand.addSeatCollect(player.getSeat(), amountWin);
				hand.setCashout(true);
			}
			else
			{
				SelnolinUtils.error(step.getId() + " UNKOWN ACTION : " + line + "#" + hand.getStartDate());
				this.loggerError(line, 30); //Action non reconnue
			}

			// Simple events (folds, blinds, antes, checks, calls, bets, raises, shows) are
			// recorded here with the amount set above; the other branches record their own events.
			if (type != StatisticVariables.HandEventType.NONE)
				// Parce que c'est un addPokerAction simple...
				super.addPokerAction(player, hand, type, amount);

		}
		catch (Exception e)
		{
			this.loggerError(line, 30); //Action non reconnue
			SelnolinUtils.error(e.getMessage(), e);
		}

	}

	/**
	 * Maps the number after 'FR Step ' to a fixed value: 0 gives 0.30, 1 gives 1, and so on up to
	 * 6, which gives 300; 'FR Step 3 ticket' gives 10. Other numbers give -1, and a parse failure
	 * logs type 30 and also gives -1. Before parsing, it switches a game not in real money to EURO
	 * with a 0 buy-in, whatever the result.
	 */
	private float getMoneyOfStepTicket(String ticketName)
	{
		try
		{
			if(this.game.getCurrency().isNotRealMoney())
			{

				this.game.setBuyInWithRake(0f);
				this.game.setCurrency(PokerVariables.Currency.EURO);
			}
			String idTicket = ticketName.substring(ticketName.indexOf("FR Step ") + "FR Step ".length());
			if(idTicket.contains(" "))
				idTicket=idTicket.substring(0, idTicket.indexOf(" "));
			int num = Integer.parseInt(idTicket);
			switch (num)
			{
			case 0:
				return 0.30f;
			case 1:
				return 1f;
			case 2:
				return 3f;
			case 3:
				return 10f;
			case 4:
				return 30f;
			case 5:
				return 100f;
			case 6:
				return 300f;
			}
			return -1;
		}
		catch (Exception e)
		{
			this.loggerError("Error in parsing ticket :" + ticketName, 30); //Action non reconnue
		}
		return -1;
	}

	/**
	 * Fixed values for three pass names, and -1 for anything else. Callers treat a value of 0 or
	 * more as a recognised pass.
	 */
	private float getMoneyOfPowerPathTicket(String ticketName)
	{
		if (ticketName.contains("Bronze Pass - Power Path"))
			return 100f;
		if (ticketName.contains("Silver Pass - Power Path"))
			return 2300f;
		if (ticketName.contains("Gold Pass - Power Path"))
			return 9300f;
		return -1f;
	}

	/**
	 * Returns the text after the last occurrence of prefix, then cut before the first occurrence
	 * of suffix; an empty or missing prefix or suffix leaves that side unchanged. Example: ('wins
	 * the $5 bounty for eliminating X', 'wins the ', ' bounty for eliminating') gives '$5'.
	 */
	private String subString(String texte, String prefix, String suffix)
	{
		if ( ( !prefix.isEmpty()) && texte.contains(prefix))
			texte = texte.substring(texte.lastIndexOf(prefix) + prefix.length());
		if ( ( !suffix.isEmpty()) && texte.contains(suffix))
			texte = texte.substring(0, texte.indexOf(suffix));
		return texte;
	}

	/**
	 * Returns the blinds between the first ' (' and ') -', or ') [' when no ') -' follows, so '...
	 * Level I (10/20) - ...' gives '10/20'. With neither ending, substring throws, and getHand
	 * catches it.
	 */
	protected String getBlindsTournament(String firstLine)
	{
		String blindesStr = firstLine.substring(firstLine.indexOf(" (") + " (".length());

		if (blindesStr.contains(") -"))
		{
			return blindesStr.substring(0, blindesStr.indexOf(") -"));
		}
		else
		{
			return blindesStr.substring(0, blindesStr.indexOf(") ["));
		}
	}

	/**
	 * Returns an empty name, so buildNameMTT receives '' unless the home-game branch of getSession
	 * or a subclass supplies one.
	 */
	protected String getTournamentName(String firstLine)
	{
		return "";
	}

	/**
	 * Turns amount text into a float. It trims, drops one trailing '.', removes ')', ']', spaces
	 * and non-breaking spaces, turns ',' into '.', strips currency marks through subCurrency,
	 * skips leading non-digits, and cuts at the first character that is neither a digit nor '.'.
	 * So '€2,50' gives 2.5 and '10 chips' gives 10. A comma used as a thousands separator leaves
	 * two dots ('1,234.50'), which fails to parse. Failures log type 31 and return 0, which is why
	 * the raise and summary paths remove such commas first.
	 */
	protected float FormatAmount(String amountSTR) throws Exception
	{

		try
		{
			amountSTR = amountSTR.trim();

			if(amountSTR.endsWith("."))
				amountSTR = amountSTR.substring(0, amountSTR.length()-1);
			
			char espace1 = Character.toChars(160)[0];
			String newAmountStr = amountSTR.replace(")", "").replace(",", ".").trim().replace("]", "").replace("" + espace1, "").replace(" ", "");
			newAmountStr = this.subCurrency(newAmountStr);
			//il y a des [] a enlever!!!

			// Drop the leading non-digit characters
			boolean go = true;
			while (go && newAmountStr.length() > 0)
			{
				try
				{
					Integer.parseInt("" + newAmountStr.charAt(0));
					go = false;
				}
				catch (Exception e)
				{
					newAmountStr = newAmountStr.substring(1);
				}
			}

			int index = -1;
			for (int k = 0; k < newAmountStr.length(); k++)
			{
				String s = "" + newAmountStr.charAt(k);
				if ( !s.equals("."))
				{ //Si c'est un entier = continue
					try
					{
						Integer.parseInt(s);
					}
					catch (Exception e)
					{ //Premier caractère non numérique
						index = k;
						break;
					}
				}
			}
			if (index != -1)
				newAmountStr = newAmountStr.substring(0, index);

			Float f = Float.parseFloat(newAmountStr.trim());

			return f.floatValue();
		}
		catch (Exception e)
		{
			this.loggerError(amountSTR, 31); //Montant non reconnu
			SelnolinUtils.error(e.getMessage(), e);
			return 0f;
		}
	}

	/**
	 * Reads the tournament id after 'Tournament #' (or 'Tournament Zoom #') up to the first ',',
	 * without '-', so 'Tournament #987, $10+$1 USD ...' gives 987. On failure it logs type 22,
	 * increments the session error id and returns the incremented value.
	 */
	protected long loadGameIDTournament(String line)
	{
		try
		{
			String idTournoi = "0";

			if (line.contains("Tournament #"))
				idTournoi = line.substring(line.indexOf("Tournament #") + "Tournament #".length());
			else if (line.contains("Tournament Zoom #"))
				idTournoi = line.substring(line.indexOf("Tournament Zoom #") + "Tournament Zoom #".length());

			idTournoi = idTournoi.substring(0, idTournoi.indexOf(","));

			idTournoi = idTournoi.replace("-", "");
			return Long.parseLong(idTournoi);

		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
			this.loggerError(line, 22); //ID Session non trouvé
			this.incrementSessionErrorId();
			return (this.getSessionErrorId());
		}

	}

	/**
	 * The whole text is uppercased before markers are removed, so other letters come back
	 * uppercase. ' EUR ' and ' USD ' are removed only when the surrounding spaces are present.
	 */
	private String subCurrency(String s)
	{
		//Transforme $0.12 en 0.12
		return s.toUpperCase().replace("€", "").replace("\ufffd", "").replace("$", "").replace(" EUR ", "").replace(" USD ", "")
				.replace("FPPs", "").replace(" FPP ", "").replace("FP", "").replace("SC", "").replace("CAP", "");
	}

	/**
	 * Sets the session variant from the first matching phrase. The order matters because 'Limit
	 * Hold'em' is part of 'No Limit Hold'em' and 'Pot Limit Hold'em', and 'Limit Omaha' is part of
	 * 'Pot Limit Omaha'. 'Omaha Hi/Lo' is stored as pot-limit Omaha, while draw, stud, razz and
	 * mixed games become OTHER_VARIANT, which callers skip. No match leaves the variant unchanged.
	 */
	protected void loadGameVariantSession(String limitSTR)
	{
		if (limitSTR.contains("No Limit Hold'em") || limitSTR.contains("Hold'em No Limit"))
			this.game.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		else if (limitSTR.contains("Pot Limit Hold'em") || limitSTR.contains("Hold'em Pot Limit"))
			this.game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
		else if (limitSTR.contains("Limit Hold'em") || limitSTR.contains("Hold'em Limit"))
			this.game.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		else if (limitSTR.contains("Pot Limit Omaha") || limitSTR.contains("Omaha Pot Limit"))
			this.game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		else if (limitSTR.contains("Limit Omaha") || limitSTR.contains("Omaha Limit"))
			this.game.setGameVariant(PokerVariables.GameVariant.LIMIT_OMAHA);
		else if (limitSTR.contains("Omaha Hi/Lo"))
			this.game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		else if (limitSTR.contains("5 Card Draw"))
			this.game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (limitSTR.contains("7 Card Stud"))
			this.game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (limitSTR.contains("Stud H/L"))
			this.game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (limitSTR.contains("Omaha H/L"))
			this.game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (limitSTR.contains("Razz"))
			this.game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (limitSTR.contains("8-Game"))
			this.game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (limitSTR.contains("Triple Draw"))
			this.game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);

	}

	/**
	 * Hook called by getHand with readToEndOfFile. Every hand counts as complete here, so
	 * endOfHand alone decides.
	 */
	protected boolean isHandComplete(PokerHand hand, boolean keepBuffersForHud, boolean readToEndOfFile)
	{
		return true;
	}

	/**
	 * Hook for files written while hands are played. It returns false here, so loadHUDGame never
	 * marks or rewinds.
	 */
	protected boolean isWrittenWhilePlayed()
	{
		return false;
	}

	/**
	 * Hook that lets loadGame skip to the first header; false here.
	 */
	protected boolean mayStartInsideAHand() {
		return false;
	}

	/**
	 * Uses the same phrase order as loadGameVariantSession, applied to the whole header line of
	 * one hand, and returns the same hand. For Hold'em and 'Limit Omaha', only one word order is
	 * recognised.
	 */
	private PokerHand loadGameVariantHand(String limitSTR, PokerHand hand)
	{
		if (limitSTR.contains("No Limit Hold'em"))
			hand.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		else if (limitSTR.contains("Pot Limit Hold'em"))
			hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
		else if (limitSTR.contains("Limit Hold'em"))
			hand.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		else if (limitSTR.contains("Pot Limit Omaha") || limitSTR.contains("Omaha Pot Limit"))
			hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		else if (limitSTR.contains("Limit Omaha"))
			hand.setGameVariant(PokerVariables.GameVariant.LIMIT_OMAHA);
		else if (limitSTR.contains("Omaha Hi/Lo"))
			hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		else if (limitSTR.contains("5 Card Draw"))
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (limitSTR.contains("7 Card Stud"))
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (limitSTR.contains("Stud H/L"))
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (limitSTR.contains("Omaha H/L"))
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (limitSTR.contains("Razz"))
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (limitSTR.contains("8-Game"))
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (limitSTR.contains("Triple Draw"))
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);

		return hand;

	}

	/**
	 * Reads a tournament's buy-in, rake and currency from the header text after its first ', '.
	 * The buy-in token runs up to the next space and is split on '+': '$10+$1' gives buy-in 10 and
	 * rake 1, for a total of 11. '$5+$5+$1' gives buy-in 5, knockout 5 and rake 1; the knockout is
	 * counted in the buy-in, for a total of 11, and the speciality becomes knockout (fast-fold
	 * knockout if already fast-fold). 'Freeroll' gives 0 in the reference currency. Without '+',
	 * the rake stays -1 and the total is the buy-in alone.
	 */
	protected void loadBuyInRakeAndCurrency(String line)
	{
		try
		{
			PokerVariables.Currency currency = PokerVariables.Currency.UNKNOWN;
			float buyIn = -1;
			float rake = -1;
			float amountKO = 0f;

			if (line.contains(", "))
				line = line.substring(line.indexOf(", ") + ", ".length());
			else this.loggerError(line, 22);

			currency = this.getCurrency(line);
			String buyInStr;
			try
			{
				if ( ( !"".isEmpty()) && line.contains(""))
					buyInStr = line.substring(0, line.indexOf(""));
				else buyInStr = line.substring(0, line.indexOf(" "));
			}
			catch (Exception e)
			{
				this.loggerError(line, 22);
				return;
			}

			int index = buyInStr.indexOf("+");
			if (index > -1)
			{
				String rakeStr = buyInStr.substring(index + "+".length());
				buyInStr = buyInStr.substring(0, index);
				int index2 = rakeStr.indexOf("+");
				if (index2 > -1)
				{
					String koStr = rakeStr.substring(0, index2);
					rakeStr = rakeStr.substring(index2 + "+".length());
					amountKO = this.FormatAmount(koStr);
					System.out.println("knock out found, specialty="+this.game.getGameSpecialty().name()); 					
					
					if(this.game.getGameSpecialty() == FilterVariables.GameSpecialty.FAST_FOLD_MTT_TYPE
							|| this.game.getGameSpecialty() == FilterVariables.GameSpecialty.FAST_FOLD_MTT_KO_TYPE)
						this.game.setGameSpecialty(FilterVariables.GameSpecialty.FAST_FOLD_MTT_KO_TYPE);
					else
	 			      this.game.setGameSpecialty(FilterVariables.GameSpecialty.KNOCKOUT_TYPE);
				}
				rake = this.FormatAmount(rakeStr);

			}

			if (buyInStr.trim().equals("Freeroll"))
			{
				buyIn = 0;
				currency = SelnolinApplication.getParametersService().getReferenceCurrency();
			}
			else
				buyIn = this.FormatAmount(buyInStr);

			buyIn += amountKO;//On compte les KO dans le buyin.
			if (rake != -1)
			{
				this.game.setBuyInWithRake(buyIn + rake);
			}
			else
			{
				this.game.setBuyInWithRake(buyIn);
			}
			this.game.setRake(rake);

			this.game.setCurrency(currency);
		}
		catch (Exception e)
		{
			this.loggerError(line, 22);
			SelnolinUtils.error(e.getMessage(), e);
		}

	}

	/**
	 * Builds the cash session id from the header's hand number, then appends numberOfCashGame as
	 * digits. The number is taken after the fast-fold prefix, the '#', or for home games the ' #',
	 * up to ':' and without '-'. Example: 'Hand #12345: ...' gives 123450, and 123451 after one
	 * split. A header with no ':' or no digits makes this throw, and getSession catches it.
	 */
	private long loadGameIDCashGame(String line)
	{
		String idCashGame = "0";

		if (this.isZoom && line.contains("PokerStars Zoom Hand #"))
			idCashGame = line.substring(line.indexOf("PokerStars Zoom Hand #") + "PokerStars Zoom Hand #".length());
		else if (!this.isHomeGame && line.contains("#"))
			idCashGame = line.substring(line.indexOf("#") + "#".length());
		else if (!this.isHomeGame && line.contains("#"))
			idCashGame = line.substring(line.indexOf("#") + "#".length());
		else if (this.isHomeGame && line.contains(" #"))
			idCashGame = line.substring(line.indexOf(" #") + " #".length());

		idCashGame = idCashGame.substring(0, idCashGame.indexOf(":"));

		idCashGame = idCashGame.replace("-", "");

		return Long.parseLong(idCashGame + this.numberOfCashGame);
	}

	/**
	 * Only headers containing 'Match Round II' count as shoot-outs.
	 */
	private boolean isShootOut(String firstLine)
	{
		if (firstLine.contains("Match Round II")) return true;

		return false;
	}

	protected PokerVariables.Currency getCurrency(String text)
	{
		text = text.replace("(", "").replace(")", "").replace("+", "");

		if (text.contains("€") || text.contains(" EUR ") || text.contains("\ufffd"))
			return PokerVariables.Currency.EURO;
		else if (text.contains("$") || text.contains(" USD "))
			return PokerVariables.Currency.DOLLAR;
		else if (text.contains(" FPP ") || text.contains("FPPs") || text.contains("FP") || text.contains("SC"))
			return PokerVariables.Currency.FPP;
		else return PokerVariables.Currency.PLAYMONEY;
	}

	/**
	 * Handles lines before the summary that are neither seats nor streets: hero cards, uncalled
	 * bets, pot collections, chat, rebuys, add-ons and tournament wins. Anything else goes to
	 * setPokerAction. Errors are logged and the line is skipped.
	 */
	private void manageStep(String line, PokerHand hand)
	{
		try
		{
			if (line.startsWith("Dealt to "))
			{
				this.setHeroHoleCards(line, hand);
				return;
			}
			else if (line.contains("Uncalled bet ("))
			{ //"Uncalled bet ($?) returned to player"
				// Example: 'Uncalled bet ($2) returned to Player' gives 2 for 'Player'. A trailing
				// '.' on the name is dropped for the second lookup.
				String pseudo = line.substring(line.indexOf(") returned to ") + ") returned to ".length()).trim();
				String debut = line.substring("Uncalled bet (".length());
				PokerPlayer player = hand.getPlayer(pseudo);
				if (player == null)
				{
					if (pseudo.endsWith("."))
						pseudo = pseudo.substring(0, pseudo.length() - 1);
					player = hand.getPlayer(pseudo);
					if (player == null)
					{
						SelnolinUtils.info("PSEUDO " + pseudo + "UNRECOGNIZE UNCALLED BET " + line);
						this.loggerError(line, 30); //Action non reconnue
						return;
					}
				}
				float amount = this.FormatAmount(debut.substring(0, debut.indexOf(") returned to ")));
				super.addPokerAction(player, hand, StatisticVariables.HandEventType.UNCALLED_BET, amount);
				return;
			}
			else if (line.contains("collected ") && line.contains(" from "))
			{ //"player collected $? from ..."
				// Example: 'Player collected $5 from pot' adds 5 to Player's seat collect; the
				// name is the text before 'collected '.
				int indexC1 = line.indexOf("collected ");
				int indexC2 = line.indexOf(" from ");
				String pseudo = line.substring(0, indexC1).trim();
				String amountSTR = line.substring(indexC1 + "collected ".length(), indexC2);
				PokerPlayer player = hand.getPlayer(pseudo.trim());
				if (player == null)
				{
					SelnolinUtils.info("PSEUDO UNRECOGNIZE " + line);

					this.loggerError(line, 30); //Action non reconnue
					return;
				}
				float amount = 0f;
				try
				{
					amount = this.FormatAmount(amountSTR);
				}
				catch (Exception e)
				{
					SelnolinUtils.error(e.getMessage(), e);
					this.loggerError(line, 30); //Action non reconnue
				}

				hand.addSeatCollect(player.getSeat(), amount);
				return;
			}
			else if (line.contains("said, \""))
			{
				this.setTchatAction(line, hand);
				return;
			}
			else if (line.contains(" re-buys and receives "))
			{
				//"player re-buys and receives 1530 chips"
				//"player re-buys and receives 5,000 chips for $0"
				String pseudo = line.substring(0, line.indexOf(" re-buys and receives "));
				String chipsStr = line.substring(line.indexOf(" re-buys and receives ") + " re-buys and receives ".length());
				float price = 0f;
				// The rebuy price comes after ' chips for ', or is the session buy-in otherwise. A
				// price above buy-in plus rake counts as two rebuys at half the price: with a
				// total buy-in of 11 and a rake of 1, a price of 22 gives two rebuys at 11.
				if (chipsStr.contains(" chips for "))
				{
					price = this.FormatAmount(chipsStr.substring(chipsStr.indexOf(" chips for ") + " chips for ".length()));
					chipsStr = chipsStr.substring(0, chipsStr.indexOf(" chips for "));
				}
				else
					price = this.game.getBuyInWithRake();

				// A price above the buy-in means a double rebuy
				if (price > (this.game.getBuyInWithRake() + this.game.getRake()))
				{
					hand.addRebuysForPseudo(pseudo, 2);
					price /= 2;
				}
				else
				{
					hand.addRebuysForPseudo(pseudo, 1);
				}
				this.game.setRebuy(price);

				// The REBUY event carries the line's chip count and is recorded only for a seated
				// player.
				PokerPlayer player = hand.getPlayer(pseudo);
				if (player != null)
				{
					float amount;
					if (chipsStr.contains(" chips for "))
						amount = Float.parseFloat(chipsStr.substring(0, chipsStr.indexOf(" chips for ") + " chips for ".length()));
					else
						amount = Float.parseFloat(chipsStr.replace(" chips", ""));

					super.addPokerAction(player, hand, StatisticVariables.HandEventType.REBUY, amount);
				}
				return;
			}
			else if (line.contains(" takes the add-on and receives "))
			{
				// An add-on counts as one rebuy.
				String pseudo = line.substring(0, line.indexOf(" takes the add-on and receives "));
				hand.addRebuysForPseudo(pseudo, 1);
				return;
			}
			else if (line.contains(" wins the tournament "))
			{
				String pseudo = line.substring(0, line.indexOf(" wins the tournament "));

				PokerPlayer player = hand.getPlayer(pseudo);
				if (player != null)
				{
					hand.addFinishForPseudo(player.getPseudo(), 1);
					super.addPokerAction(player, hand, StatisticVariables.HandEventType.FINISH, 1.0f);

					// A winner's own bounty is recorded as a bounty won against themselves and,
					// for the hero, is added to the knockout total.
					if (player.getOwnBounty() > 0)
					{
						super.addPokerAction(player, hand, StatisticVariables.HandEventType.WIN_BOUNTY, player.getPseudo(), player.getOwnBounty());

						if (player.getPseudo().equals(this.game.getPseudoHero()))
							this.game.addAmountKO(player.getOwnBounty());
					}

					if (line.contains(" and receives "))
						// player wins the tournament and receives $42 - congratulations!
						{
						// The prize is the first token after ' and receives ', so '$42 -
						// congratulations!' gives '$42'. If the session is not in real money but
						// the prize is, the buy-in is set to 0 and the currency to EURO.
						String amountWinStr = line.substring(line.indexOf(" and receives ") + " and receives ".length());
						amountWinStr = amountWinStr.substring(0, amountWinStr.indexOf(" "));
						if (this.game.getCurrency().isNotRealMoney())
						{
							PokerVariables.Currency currencyPrize = this.getCurrency(amountWinStr);
							if (currencyPrize.isRealMoney())
							{
								this.game.setBuyInWithRake(0f);
								this.game.setCurrency(PokerVariables.Currency.EURO);
							}
						}

						float amountWin = this.FormatAmount(amountWinStr);
						hand.addRawGainForPseudo(player.getPseudo(), amountWin);
					}
					else if (line.contains(" and received "))
						// player wins the tournament and received $1,145.10 - congratulations!
						{
						String amountWinStr = line.substring(line.indexOf(" and received ") + " and received ".length());
						amountWinStr = amountWinStr.substring(0, amountWinStr.indexOf(" "));
						if (this.game.getCurrency().isNotRealMoney())
						{
							PokerVariables.Currency currencyPrize = this.getCurrency(amountWinStr);
							if (currencyPrize.isRealMoney())
							{
								this.game.setBuyInWithRake(0f);
								this.game.setCurrency(PokerVariables.Currency.EURO);
							}

						}
						float amountWin = this.FormatAmount(amountWinStr);

						hand.addRawGainForPseudo(player.getPseudo(), amountWin);
					}
					return;
				}
				else
				{
					SelnolinUtils.info("PSEUDO UNRECOGNIZE WIN TOURNAMENT" + line);
					this.loggerError(line, 30); //Action non reconnue
					return;
				}
			}
			this.setPokerAction(line, hand);
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Handles summary lines, unless the hand has only a summary. 'Total pot' lines give the pot
	 * and rake, other ' | Rake ' lines give the rake, and 'Seat n: ... mucked' lines give the
	 * mucked cards. Errors on mucked lines are ignored.
	 */
	private void manageSummary(String line, PokerHand hand)
	{
		if (hand.isOnlySummary())
			return;

		if (line.startsWith("Total pot "))
		{
			String mainPotStr = "0";

			try
			{

				// Example: 'Total pot $22 Main pot $20. Side pot $2. | Rake $1' gives a pot of 22
				// from the first token and a rake of 1.
				String potStr = line.substring(line.indexOf("Total pot ") + "Total pot ".length());

				try
				{
					mainPotStr = potStr.substring(0, potStr.indexOf(" "));
				}
				catch (Exception e1)
				{

					e1.printStackTrace();

					this.loggerError(line + "[" + hand.getHandNum() + "]", 31); //Montant non reconnu
				}

				float potSize = this.FormatAmount(mainPotStr);
				if (line.contains(" | Rake "))
				{ // "Total pot $22 | Rake $1"
					String rakeSTR = line.substring(line.indexOf(" | Rake ") + " | Rake ".length()).trim();
					float handRake = this.FormatAmount(rakeSTR);
					hand.setRake(handRake);
				}
				hand.setPotSize(potSize);

				int index;
				while (potStr.contains(". "))
				{
					index = potStr.indexOf(". ");
					String sidePot = potStr.substring(0, index);
					sidePot = sidePot.substring(sidePot.lastIndexOf(" ") + 1);

					potStr = potStr.substring(index + 1);
				}

			}
			catch (Exception e)
			{
				this.loggerError(line + "[" + hand.getHandNum() + "]", 31); //Montant non reconnu
				SelnolinUtils.error(line);
				SelnolinUtils.error(e.getMessage(), e);
			}

		}

		else if (line.contains(" | Rake "))
		{

			try
			{
				String rakeSTR = line.substring(line.indexOf(" | Rake ") + " | Rake ".length()).trim();
				float handRake = this.FormatAmount(rakeSTR);
				hand.setRake(handRake);

			}
			catch (Exception e)
			{
				SelnolinUtils.error(e.getMessage(), e);
				this.loggerError(line + "[" + hand.getHandNum() + "]", 31); //Montant non reconnu
			}
		}
		else if (line.contains(": ") && line.contains("mucked "))
		{ //Seat 3: player (button) mucked [Qd Jd]

			try
			{
				// The name is grown word by word after 'Seat n: ' until a seated player matches;
				// running out of words throws, and the line is skipped.
				line = line.substring(line.indexOf(": ") + ": ".length());

				String resteLigne = line;
				String pseudo = line.substring(0, line.indexOf(" "));

				PokerPlayer player = hand.getPlayer(pseudo);
				while (player == null)
				{
					resteLigne = resteLigne.substring(resteLigne.indexOf(" ") + " ".length());
					pseudo = pseudo + " " + resteLigne.substring(0, resteLigne.indexOf(" "));
					player = hand.getPlayer(pseudo);
				}
				String strCards = "";
				if (line.contains("["))
				{
					strCards = line.substring(line.lastIndexOf("[") + "[".length(), line.lastIndexOf("]"));
					player.setCards(super.getCards(strCards));
				}
				super.addPokerAction(player, hand, StatisticVariables.HandEventType.MUCK, 0f);
			}
			catch (Exception e)
			{

			}
		}
	}

	/**
	 * Reads a 'Dealt to Name [cards]' line. The name becomes the session hero, and the cards go to
	 * that seated player, who becomes the hand's hero. A name not seated in the hand logs type 29
	 * and leaves the hand without a hero, so findHero can try later.
	 */
	private void setHeroHoleCards(String line, PokerHand hand)
	{
		String strCards = "";
		try
		{
			String pseudo = line.substring("Dealt to ".length(), line.lastIndexOf(" ["));
			if (!pseudo.equals(this.game.getPseudoHero()))
				this.game.setPseudoHero(pseudo);

			PokerPlayer player = hand.getPlayer(pseudo);
			if (player == null)
			{
				this.loggerError(line + "[" + hand.getHandNum() + "]", 29);
				return;

			}
			strCards = line.substring(line.lastIndexOf("[") + 1, line.lastIndexOf("]"));
			List<PokerCard> cards = super.getCards(strCards);
			player.setCards(cards);
			hand.setHero(player);

			this.setHeroSession(line);
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
			this.loggerError(line + "[" + hand.getHandNum() + "]", 29);
		}
	}

	/**
	 * Records the chat text between 'said, "' and the next quote, so 'Player said, "gl"' gives
	 * 'gl' for Player. Nothing is recorded without a current step or a seated player, and errors
	 * log type 26.
	 */
	private void setTchatAction(String line, PokerHand hand)
	{
		try
		{
			PokerStep step = hand.getLastStep();
			String pseudo = line.substring(0, line.lastIndexOf("said, \"")).trim();
			PokerPlayer player = hand.getPlayer(pseudo);
			if ( (step != null) && (player != null))
			{
				String tchat = line.substring(line.lastIndexOf("said, \"") + "said, \"".length());
				tchat = tchat.substring(0, tchat.indexOf("\""));

				super.addTchat(player, hand, StatisticVariables.HandEventType.SAID, tchat);
			}
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
			this.loggerError(line + " [" + hand.getHandNum() + "]", 26); //Tchat non reconnu
		}
	}

	/**
	 * Reads a tournament summary and applies it to the tournament already imported for the hero.
	 * The header block, up to a blank line or 'Tournament finished ', gives the id, prize pool,
	 * target buy-in, start, buy-in and entries. If the buy-in passes checkLimitMTT, the place
	 * lines fill in finishing names and winnings per name, and the 'You finished' lines give the
	 * hero's place and win. The stored game is then updated and saved by finaliseSummary, ten
	 * seconds later in HUD mode.
	 */
	private void loadSummary(BufferedReader buffer, List<File> allFiles, boolean keepBuffersForHud) throws Exception
	{
		long tid = 0;
		float pricepool = 0;
		
		float targetBuyIn = 0;
		boolean qualified = false;
		boolean heroQualified = false;
		
		float buyIn = 0;
		float rake = 0;
		int entries = 0;
		float rebuy = 0f;
		int nbRebuys = 0;
		PokerVariables.Currency currency = PokerVariables.Currency.DOLLAR;
		// A name can finish several times through re-entries, so all of its places are kept.
		MultiValuedMap<String,Integer> finishsByPseudos = new ArrayListValuedHashMap<>();
		int placeHero = -1;
		float winHero = 0;
		Timestamp dateSummary = new Timestamp(0);
		String pseudoHero = "";
		String line = "";
		int nbTickets = 0;
		int nbFinishes  = 0;
		boolean powerPath = false;

		try
		{
			line = buffer.readLine().trim();

			// Header of the summary, up to the first blank line
			while ( (line != null) && !line.isEmpty() && !line.startsWith("Tournament finished "))
			{
				// For a satellite target, tickets = prize pool / target buy-in, so 1000 / 100
				// gives 10. This needs the prize-pool line to come first, because pricepool is
				// still 0 otherwise.
				if (line.contains("Target Tournament "))
				{
					if (line.contains("Buy-In: "))
					{
						String amountWinStr = line.substring(line.lastIndexOf("Buy-In: ") + "Buy-In: ".length());
						targetBuyIn = Float.parseFloat(amountWinStr.replace("€", "").replace(" EUR", "")
								.replace("$", "").replace(" USD", ""));
						if(pricepool > 0f)
						{
							try
							{
								nbTickets = (int)(pricepool / targetBuyIn);
							}
							catch (Exception e)
							{
								SelnolinUtils.error(e.getMessage(),e);
								SelnolinUtils.info("PokerStarsSessionsManager.loadSummary() LINE=" + line);
							}
						}
					}
				}
				else if (line.contains("Total Prize Pool: "))
				{
					// "Total Prize Pool: $35,000"
					pricepool = this.FormatAmount(line.substring(line.lastIndexOf("Total Prize Pool: ") + "Total Prize Pool: ".length()).replace("€", "")
							.replace(" EUR", "").replace("$", "").replace(" USD", ""));
					powerPath = line.contains("Power Path");
					currency = this.getCurrency(line);
				}
				else if (line.contains("Tournament started "))
				{
					String startDateStr = line.substring(line.indexOf("Tournament started ") + "Tournament started ".length());
					long dateInMillis = this.loadDateInMillisPs(startDateStr);
					dateSummary = new Timestamp(dateInMillis);
				}
				else if (line.contains("Buy-In: "))
				{
					// Buy-in and rake are split at '/', so 'Buy-In: $10/$1 USD' gives 10 and 1.
					// Without '/', the rake is 0.
					String buyInStr = line.substring(line.indexOf("Buy-In: ") + "Buy-In: ".length());
					currency = this.getCurrency(buyInStr);
					rake = 0;

					int index = buyInStr.indexOf("/");
					if (index > -1)
					{
						String rakeStr = buyInStr.substring(index + "+".length());
						buyInStr = buyInStr.substring(0, index);
						rake = this.FormatAmount(rakeStr);
					}
					else
						rake = 0;

					buyIn = this.FormatAmount(buyInStr);
				}

				else if (line.contains("PokerStars Tournament #"))
				{
					// The id follows the last tournament marker, up to the last ',' if there is
					// one. The hero name comes from the tournament game stored for that id, and
					// stays '' when none is found.
					String idStr = line.substring(line.lastIndexOf("PokerStars Tournament #") + "PokerStars Tournament #".length());

					if (line.contains(","))
						idStr = idStr.substring(0, idStr.lastIndexOf(","));

					tid = Long.parseLong(idStr);
					try
					{
						PokerGame databaseGame = SelnolinApplication.getGameService().getGameByTid( (tid), this.getImportRoomType(), 1);
						pseudoHero = databaseGame.getHero().getPseudo();
					}
					catch (Exception e)
					{
						SelnolinUtils.info("hero unknown");
					}

				}
				else if (line.contains(" players"))
				{
					// "315 players"
					String nbEntreesStr = line.substring(0, line.indexOf(" players"));
					// Example: '315 players' gives 315 entries, which also sizes the finishing
					// list.
					entries = Integer.parseInt(nbEntreesStr);
				}

				line = buffer.readLine().trim();
			}

			this.game.setCurrency(currency);
			this.game.setBuyInWithRake(buyIn + rake);

			if (!super.checkLimitMTT(this.game, keepBuffersForHud))
			{
				this.loggerError(this.game.getSessionType() == 1 ? "BUYIN :" + this.game.getBuyInWithRake() : "bb : " + this.game.getBbCashGame(),
						2); //Mauvaise limite
				return;
			}

			boolean moneyAttempted = false;
			String[] finishs = new String[entries];
			HashMap<String, Float> wins = new HashMap<>();

			for (; line != null; line = buffer.readLine())
			{
				
				try
				{
				
				// Place lines look like 'place: name (country), amount'. The name runs from ': '
				// to ' (', and a trailing ' [club]' tag is removed.
				if (line.contains(": "))
				{ //"place: player, amount"

					String pseudo = line.substring(line.indexOf(": ") + ": ".length());
					pseudo = pseudo.substring(0, pseudo.indexOf(" ("));

					int index = pseudo.lastIndexOf("[");
					if (index != -1)
					{
						int lastIndex = pseudo.lastIndexOf("]");
						if (lastIndex != -1 && lastIndex > index)
						{
							//HOME_GAME : "player [club]"
							pseudo = pseudo.split("\\[")[0].trim();
						}
					}

					String placeStr = line.substring(0, line.indexOf(": "));

					// A qualified line in a satellite cancels the ticket fill-in (nbTickets
					// becomes 0), and marks the hero as qualified when the name matches.
					if (line.contains("(qualified for the target tournament)") && targetBuyIn > 0)
					{
						qualified=true;
						nbTickets = 0;
						if(pseudo.equals(pseudoHero))
							heroQualified=true;
					}
					int place = Integer.parseInt(placeStr.trim());
					// Places beyond the entry count are ignored. 'still playing' lines record the
					// place but no win.
					if (finishs.length >= place)
					{
						finishs[place - 1] = pseudo;
						finishsByPseudos.put(pseudo,place);

						if (line.contains(", still playing")) continue;

						if (line.contains("%)"))
						{ //"place: player, $10.03 (383,3%)"
							String amountWin = line.substring(line.lastIndexOf(", ") + 2, line.lastIndexOf(" ("));
							if(currency.isNotRealMoney())
							{
								currency = this.getCurrency(amountWin);
								if(currency.isRealMoney())
								{
									buyIn=0;
									rake=0;
								}
							}

							// When both ',' and '.' appear, commas are thousands separators and
							// are removed. With a comma alone, more than two digits after it also
							// mean thousands, so '1,500' gives 1500; otherwise it is a decimal
							// comma, and '5,17' gives 5.17 through FormatAmount.
							if (amountWin.contains(".") && amountWin.contains(","))
								amountWin = amountWin.replace(",", "");
							else if (amountWin.contains(","))
							{
								amountWin = this.subCurrency(amountWin).trim();
								int index1 = amountWin.indexOf(",");
								if (index1 + 3 < amountWin.length())
									amountWin = amountWin.replace(",", "");

							}

							Float win = this.FormatAmount(amountWin);
							// Wins are summed per name, so re-entries that cash twice add up.
							if (wins.containsKey(pseudo))
								wins.put(pseudo, wins.get(pseudo) + win);
							else
								wins.put(pseudo, win);
							moneyAttempted = true;

						}
						else if (line.contains(", €"))
						{ //"place: player, €5.17"
							String amountWin = line.substring(line.lastIndexOf(", ") + 2);
							if(currency.isNotRealMoney())
							{
								currency = this.getCurrency(amountWin);
								if(currency.isRealMoney())
								{
									buyIn=0;
									rake=0;
								}
							}
							if (amountWin.contains(".") && amountWin.contains(","))
								amountWin = amountWin.replace(",", "");

							Float win = this.FormatAmount(amountWin);
							if (wins.containsKey(pseudo))
								wins.put(pseudo, wins.get(pseudo) + win);
							else
								wins.put(pseudo, win);
							moneyAttempted = true;
						}
						else if (line.contains(", $"))
						{ //"place: player, $5.17"
							String amountWin = line.substring(line.lastIndexOf(", ") + 2);
							if(currency.isNotRealMoney())
							{
								currency = this.getCurrency(amountWin);
								if(currency.isRealMoney())
								{
									buyIn=0;
									rake=0;
								}
							}
							if (amountWin.contains(".") && amountWin.contains(","))
								amountWin = amountWin.replace(",", "");

							Float win = this.FormatAmount(amountWin);
							if (wins.containsKey(pseudo))
								wins.put(pseudo, wins.get(pseudo) + win);
							else
								wins.put(pseudo, win);
							moneyAttempted = true;
						}
						else if (line.contains(", Tournament Ticket ("))
						{ //"place: player, Tournament Ticket (...)"

							// Ticket prizes: a recognised pass uses its fixed value and turns a
							// summary not in real money into EURO with zero buy-in and rake.
							// Otherwise, the amount is taken after the first '-' (or as the first
							// token) and parsed like a cash prize.
							String amountWin = line.substring(line.lastIndexOf(", Tournament Ticket (") + 20);
							float amountPass = this.getMoneyOfPowerPathTicket(amountWin);
							
							Float win;
							if (amountPass >= 0f)
							{
								if(currency.isNotRealMoney())
								{									
									currency = PokerVariables.Currency.EURO;
									buyIn=0;
									rake=0;
								}
								win = amountPass;
							}
							else
							{ //Tournament Ticket ($125.00 - ...)
								if (amountWin.contains("-"))
									amountWin = amountWin.split("-")[1].replace(")", "").trim();
								else amountWin = amountWin.split(" ")[0];
								
								if(currency.isNotRealMoney())
								{									
									currency = this.getCurrency(amountWin);
									if(currency.isRealMoney())
									{
										buyIn=0;
										rake=0;
									}
								}
								
								amountWin =  this.subCurrency(amountWin);
								
								if (amountWin.contains(".") && amountWin.contains(","))
									amountWin = amountWin.replace(",", "");

								win = this.FormatAmount(amountWin);
							}

							if (wins.containsKey(pseudo))
								wins.put(pseudo, wins.get(pseudo) + win);
							else
								wins.put(pseudo, win);
							moneyAttempted = true;
						}
						else if (currency ==PokerVariables.Currency.PLAYMONEY && line.contains(", "))
						{
							// A play-money prize is the last ', ' field. Unlike the other
							// branches, the value replaces any earlier win of that name instead of
							// adding to it.
							String amountWin = line.substring(line.lastIndexOf(", ") +1);//"place: player, 1562219"
							if(!amountWin.trim().isEmpty())
							{
								if (amountWin.contains(".") && amountWin.contains(","))
									amountWin = amountWin.replace(",", "");
								Float win = this.FormatAmount(amountWin);
								
								wins.put(pseudo, win);
								SelnolinUtils.error( pseudo + " wins "+win);
								moneyAttempted = true;
							}

						}
					}
				}
				else if (line.contains("You finished in "))
				{ // "You finished in 4th place."
					// In a satellite, the first nbTickets places without a cash win are credited
					// with the target buy-in, so 10 tickets cover places 1 to 10.
					if(nbTickets >0 && moneyAttempted)
					{
						//On complète avec les tickets gagnés...
						for (int place = 0; place < nbTickets; place++)
						{
							String pseudo = finishs[place];
							if ( ! wins.containsKey(pseudo)  )
								wins.put(pseudo, targetBuyIn);
						}
						
					}
					
					// Only the first 'You finished in' line sets the hero's place, and each such
					// line counts one finish, so more than one means re-entries.
					String placeStr = this.subString(line, "You finished in ", " place");
					placeStr = placeStr.replace("st", "").replace("nd", "").replace("th", "").replace("rd", "").replace("er","").replace("e", "");
					
					if(nbFinishes==0)
						placeHero = Integer.parseInt(placeStr);
					
					nbFinishes++;

					// A place above the entry count is replaced by the entry count.
					if (finishs.length >= placeHero)
					{
						try
						{
						if (wins.containsKey(pseudoHero))
							winHero = wins.get(pseudoHero);
						}
						catch (Exception e)
						{
							SelnolinUtils.info("hero unknown");
							pseudoHero = finishs[placeHero - 1];
							if (wins.containsKey(pseudoHero))
								winHero = wins.get(pseudoHero);
						}

					}
					else
					{
						placeHero=finishs.length;
					}
				}
				else if (line.contains("You finished "))
				{ // "You finished 10th."
					// Tested after 'You finished in ' because that text also contains 'You
					// finished '; here the hero's place comes from the recorded places instead of
					// the line.
					if(nbTickets >0 && moneyAttempted)
					{
						//On complète avec les tickets gagnés...
						for (int place = 0; place < nbTickets; place++)
						{
							String pseudo = finishs[place];
							if ( ! wins.containsKey(pseudo)  )
								wins.put(pseudo, targetBuyIn);
						}
						
					}

					nbFinishes++;

					if (finishs.length >= placeHero)
					{
						try
						{
							if (wins.containsKey(pseudoHero))
								winHero = wins.get(pseudoHero);
							
							// Best place reached by the hero
							Collection<Integer> places= finishsByPseudos.get(pseudoHero);
							// Example: places 12 and 3 give place 3 and two finishes.
							int finalPlace = -1;
							for(int place :places)
							{
								if(place<finalPlace || finalPlace==-1)
									finalPlace=place;
							}
							
							nbFinishes=places.size();
							placeHero =finalPlace;
							
						}
						catch (Exception e)
						{
							e.printStackTrace();
							SelnolinUtils.error(e.getMessage(), e);
							pseudoHero = finishs[placeHero - 1];
							if (wins.containsKey(pseudoHero))
								winHero = wins.get(pseudoHero);
						}

					}
					else
					{
						placeHero=finishs.length;
					}
					
					
				}
				else if (line.contains(" re-entries for a total of "))
				{ //"0 re-entries for a total of $0"

				}
				
			}
				catch (Exception e)
				{
					this.loggerError(line, 31);
					SelnolinUtils.error(e.getMessage(),e);
				}
			}

			// More than one finish means re-entries, and the rebuy price is then the buy-in
			// without rake.
			boolean reentry = false;
			if (nbFinishes > 1)
			{
				reentry = true;
				this.game.setRebuy(buyIn);
			}
			Calendar dateSession= Calendar.getInstance();
			dateSession.setTime(dateSummary);
			this.game.setYear(dateSession.get(Calendar.YEAR));
			this.game.setMonth(dateSession.get(Calendar.MONTH));

			this.game.setStartDate(dateSummary, true);
			this.game.setPseudoHero(pseudoHero);

			// The summary is applied only when the hero name belongs to a known player; otherwise
			// type 5 is logged.
			int playerId = SelnolinApplication.getPlayerService().getPlayerId(pseudoHero, this.getImportRoomType());
			if (playerId != -1)
			{

				this.game.setTid(tid);

				// In HUD mode, the game service also keeps the place and win in memory.
				if (keepBuffersForHud)
					SelnolinApplication.getGameService().addSummaryInMemory(placeHero, winHero, tid, this.getImportRoomType(), rake, 0, entries, pricepool);

				// The tournament is looked up for this player in the database first, then among
				// the monitored files.
				PokerGame gameTmp = SelnolinApplication.getGameService().getTournamentWithTid(tid, playerId);
				if (gameTmp == null)
					gameTmp = SelnolinApplication.getFileMonitoringService().getGame(this.getImportRoomType(), tid, "");

				if (gameTmp != null)
				{
					float totalBuyin = buyIn + rake;
					
					this.game.setName(I18NManager.getMessage("logs.type.14")+" - "+gameTmp.getName());

					// Satellite winners: if the hero has no ticket yet, the win becomes the target
					// buy-in plus earlier raw gain and the ticket is set; if a ticket exists, the
					// win is the raw gain alone. Otherwise, FPP wins set the total buy-in to 0,
					// and a zero win falls back to the raw gain.
					if (targetBuyIn > 0 && heroQualified && gameTmp.getHero().getTicket()<=0)
					{
						gameTmp.setSat(true);
						winHero=  targetBuyIn+gameTmp.getHero().getRawGain();
						gameTmp.getHero().setTicket(targetBuyIn);
					}
					else
					if (targetBuyIn > 0 && heroQualified)
					{
						gameTmp.setSat(true);
						winHero=gameTmp.getHero().getRawGain();
					}
					else
					{
						if (currency == PokerVariables.Currency.FPP && winHero > 0)
							totalBuyin = 0;
						
						if(winHero==0 && gameTmp.getHero().getRawGain()>0)
							winHero=gameTmp.getHero().getRawGain();
					}
					gameTmp.setBuyInWithRake((totalBuyin));
					gameTmp.setRake((rake));
					gameTmp.setRebuy((rebuy));
					
					if((gameTmp.getCurrency().isNotRealMoney()) && (currency.isRealMoney()))
						gameTmp.setCurrency(currency);
					

					gameTmp.setNbPlayers(entries);

					
					// Re-entries get a re-entry speciality unless the game is fast-fold or a
					// jackpot knockout. Otherwise, 4 entries mean a jackpot knockout and 3 entries
					// a jackpot, the step kind when the pass marker appears in the prize line or
					// the name.
					if (reentry && gameTmp.getGameSpecialty() != FilterVariables.GameSpecialty.FAST_FOLD_MTT_TYPE
							&& gameTmp.getGameSpecialty() != FilterVariables.GameSpecialty.FAST_FOLD_MTT_KO_TYPE
							&& gameTmp.getGameSpecialty() != FilterVariables.GameSpecialty.JACKPOT_KO_TYPE)
					{
						if (gameTmp.getGameSpecialty() == FilterVariables.GameSpecialty.SAT_FREEZEOUT_TYPE)
							gameTmp.setGameSpecialty(FilterVariables.GameSpecialty.SAT_REENTRY_TYPE);
						else gameTmp.setGameSpecialty(FilterVariables.GameSpecialty.REENTRY_TYPE);
					}
					else if (entries ==4)
					{
						gameTmp.setGameSpecialty(FilterVariables.GameSpecialty.JACKPOT_KO_TYPE);
					}
					
					else if (entries ==3)
					{
						boolean step = powerPath || gameTmp.getName().contains("Power Path");
						gameTmp.setGameSpecialty(step?FilterVariables.GameSpecialty.JACKPOT_STEP_TYPE:FilterVariables.GameSpecialty.JACKPOT_TYPE);
						
						String currentName =gameTmp.getName();
						// A jackpot still carrying an empty or default name is renamed from its
						// currency logo, its total buy-in and a fixed suffix, and its type is
						// recomputed from that name.
						if (currentName.isEmpty() || currentName.equals(I18NManager.getMessage("sessions.name.tournament")))
						{
							final String logo = gameTmp.getCurrency().isRealMoney()
								? I18NManager.getMessage("currency.logo." + gameTmp.getCurrency())
								: "";
						
							gameTmp.setName(logo + SelnolinUtils.getDecimalFloat(totalBuyin, 2) + " Spin and Go"+(powerPath?" Power Path":""));
							gameTmp.updateTypeWithName();
						}
					}


					gameTmp.setPrizepool(pricepool);

					gameTmp.getHero().setFinish(placeHero);

					gameTmp.getHero().setAmountWon(winHero);
					if (nbRebuys >= 1)
					{
						if (gameTmp.getGameSpecialty() != FilterVariables.GameSpecialty.FAST_FOLD_MTT_TYPE
								&& gameTmp.getGameSpecialty() != FilterVariables.GameSpecialty.FAST_FOLD_MTT_KO_TYPE){
							if (gameTmp.getGameSpecialty() == FilterVariables.GameSpecialty.SAT_FREEZEOUT_TYPE)
								gameTmp.setGameSpecialty(FilterVariables.GameSpecialty.SAT_REENTRY_TYPE);
							else gameTmp.setGameSpecialty(FilterVariables.GameSpecialty.REENTRY_TYPE);
						}

						gameTmp.getHero().setNbRebuys((nbFinishes - 1) + nbRebuys);
					}

					// The timer task below needs final copies of these locals.
					final int finalEntries = entries;
					final PokerGame finalPokerGame = gameTmp;
					final long finalTid = tid;
					final String finalPseudoHero = pseudoHero;
					final int finalPlaceHero = placeHero;
					final float finalTotalBuyIn = totalBuyin;
					final float finalRake = rake;
					final PokerVariables.Currency finalCurrency = currency;
					final float finalPricepool = pricepool;

					// In HUD mode, the update runs 10000 ms (ten seconds) later on a Timer thread;
					// otherwise it runs at once.
					if (keepBuffersForHud)
					{
						Timer timer = new Timer(this.getClass().getName());
						timer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								PokerStarsImport.this.finaliseSummary(finalPokerGame, finalTid, finalEntries, finalPseudoHero, finalPlaceHero,
										finalTotalBuyIn, finalRake, finalCurrency, finalPricepool);
							}
						}, 10000);

					}
					else
						this.finaliseSummary(finalPokerGame, finalTid, finalEntries, finalPseudoHero, finalPlaceHero, finalTotalBuyIn, finalRake, finalCurrency,
								finalPricepool);
				}
				else
				{
					this.loggerError("TID =" + tid + ", PSEUDO =" + pseudoHero, 5); //Session Non Trouvée...
				}

			}
			else
			{
				this.game.setTid(tid);

				this.loggerError("TID =" + tid + ", PSEUDO =" + pseudoHero, 5); //Session Non Trouvée...
				SelnolinUtils.error("HERO NOT FOUND");
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			SelnolinUtils.error(e.getMessage(), e);
			this.loggerError(line, 11); //Summary non reconnu
		}
	}

	/**
	 * Writes the updated tournament and its summaries. For a two-entry tournament, every other
	 * player's stored game of that tournament gets the same buy-in, rake, currency, entries and
	 * prize pool. That player gets place 2 and no win when the hero won, or place 1 and the whole
	 * prize pool otherwise. Players with no stored game are skipped.
	 */
	private void finaliseSummary(final PokerGame gameTmp, final long tid, final int entries, final String pseudoHero, final int placeHero, final float totalBuyin,
			final float rake, final PokerVariables.Currency currency, final float pricepool)
	{
		SelnolinApplication.getGameService().updateTournament(gameTmp);
		SelnolinApplication.getGameService().updateTournamentSummaries(gameTmp);

		if (entries == 2)
		{
			List<String> pseudos = SelnolinApplication.getGameService().getPlayersOfTournaments(tid, this.getImportRoomType());

			for (String sessionPlayer : pseudos)
			{
				if ( !sessionPlayer.equals(pseudoHero))
				{

					if (placeHero == 1)
					{
						int vilainId = SelnolinApplication.getPlayerService().getPlayerId(sessionPlayer, this.getImportRoomType());

						PokerGame gameVilainTmp = SelnolinApplication.getGameService().getTournamentWithTid(tid, vilainId);
						if (gameVilainTmp == null)
							gameVilainTmp = SelnolinApplication.getFileMonitoringService().getGame(this.getImportRoomType(), tid, "");
						if (gameVilainTmp == null)
							continue;

						gameVilainTmp.setBuyInWithRake(totalBuyin);
						gameVilainTmp.setRake(rake);
						gameVilainTmp.setCurrency(currency);
						gameVilainTmp.setNbPlayers(entries);
						gameVilainTmp.setPrizepool(pricepool);
						gameVilainTmp.getHero().setFinish(2);
						gameVilainTmp.getHero().setAmountWon(0f);
						SelnolinApplication.getGameService().updateTournamentSummaries(gameVilainTmp);

					}
					else
					{
						int vilainId = SelnolinApplication.getPlayerService().getPlayerId(sessionPlayer, this.getImportRoomType());
						PokerGame gameVilainTmp = SelnolinApplication.getGameService().getTournamentWithTid(tid, vilainId);
						if (gameVilainTmp == null)
							gameVilainTmp = SelnolinApplication.getFileMonitoringService().getGame(this.getImportRoomType(), tid, "");
						if (gameVilainTmp == null)
							continue;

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
	 * Returns true for every call on this importer.
	 */
	@Override
	public boolean manageAddedHand() {
		return true;
	}

}
