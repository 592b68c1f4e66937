/*
 * Imports Winamax hand-history files into PokerGame sessions. loadGame checks each file's first
 * lines. PT4 tournament summaries are rebuilt into Winamax summary text from the stored
 * tournament. Tournament summaries go to WinamaxSummaryImport and are copied to a processed
 * folder. Hand files are read in three passes: session header, hero pseudo, then every hand.
 * getHand reads one hand up to its blank line and routes each line to the seat, street, action or
 * summary parser. The shared config field picks the 2010 or 2011 syntax and is reset per file.
 * Cash-game sessions are split per table name and after gaps over ten minutes, and loadHUDGame
 * resumes after the lines loadGame counted.
 */
package com.selnolin.x3.server.game.winamax;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.HandLevels;
import com.selnolin.x3.server.game.common.RoomImport;
import com.selnolin.x3.server.game.winamax.common.WinamaxConfig2010;
import com.selnolin.x3.server.game.winamax.common.WinamaxConfig2011;
import com.selnolin.x3.server.game.winamax.common.WinamaxGlobalVariables;
import com.selnolin.x3.server.game.winamax.common.WinamaxVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.ProcessedStore;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The inherited game field does not stay fixed: loadGame replaces it with a new PokerGame whenever
 * a new table or a cut cash-game session starts, so every parser below writes into whichever
 * session is current at that moment.
 */
public class WinamaxImport extends RoomImport implements WinamaxGlobalVariables {

	/**
	 * The two syntax configs are shared instances; the code tests which one is active by identity
	 * (getConfig() == config2010 or config2011), so setConfig should only ever receive one of
	 * these two objects.
	 */
	private static final WinamaxVariables config2010 = new WinamaxConfig2010();
	private static final WinamaxVariables config2011 = new WinamaxConfig2011();
	
	/**
	 * Matches a cash-game first line of the form "Winamax Poker - CashGame - HandId: #" followed
	 * by digits and dashes and ": ", one of the markers that switches the import to the 2010
	 * syntax.
	 */
	private static final Pattern CASHGAME_FIRSTLINE_2010_HANDID = Pattern.compile("Winamax Poker - CashGame - HandId: #[0-9-]+: ");
	/**
	 * Matches a comma followed by one or two digits at the end of the text (trailing spaces
	 * allowed); setPokerAction uses it to turn a decimal comma into a dot before removing the
	 * remaining thousands commas.
	 */
	private static final Pattern DECIMAL_COMMA = Pattern.compile(",(\\d{1,2})\\s*$");

	/**
	 * Current syntax; loadGame resets it to the 2011 config before each file, and only
	 * makeConfigAndReturnTypeSession switches it to 2010, never back within the same file.
	 */
	private WinamaxVariables config = config2011;
	private boolean supportHH = false; // vrai si le nom du fichier commence par "import_2"

	/**
	 * Fixed instant compared with each hand's start date in getHand: hands that start before it
	 * drop two leading dash-separated parts of the hand id, later hands drop only one.
	 */
	private final Date dateNow = new Date(1457600000000L);

	// Pseudos des héros connus pour la room
	private final List<String> roomHeroes;

	// Données spéciales pour créer des sessions cash game coupées à cause d'une inactivité de plus de 10 minutes
	private final HashMap<String, PokerGame> sessionsByTableName = new HashMap<>();
	/**
	 * Cut counter per table name; its value is appended as the last digits of the cash-game id by
	 * loadGameIDCashGame, so each session cut after inactivity gets its own id.
	 */
	private final HashMap<String, Integer> numberOfCashGameByTableName = new HashMap<>();
	/**
	 * Holds the initial game too, added at the start of the third pass; at the end of a file the
	 * whole list is appended to the game's other sessions.
	 */
	private final List<PokerGame> otherSessions = new ArrayList<>(); // sessions créées pendant l'import

	/**
	 * The room heroes list is kept as given and is only read by checkHero, for fast-fold hands
	 * whose hero cannot be found from the monitoring service.
	 */
	public WinamaxImport(PokerGame game, List<String> roomHeroes) {
		super(game);
		game.setRoomType(RoomVariables.RoomType.WINAMAX);
		this.roomHeroes = roomHeroes;
	}

	/**
	 * Encodage du fichier texte
	 */
	protected String charset = "UTF-8";

	/**
	 * Fallback id counter: each time a tournament id, cash-game id or hand number cannot be
	 * parsed, the counter is incremented and its value used, so successive failures get distinct
	 * numbers that all come from this single sequence.
	 */
	private long idSessionError = 70;

	public long getIdSessionError() {
		return idSessionError;
	}

	public void setIdSessionError(long idSessionError) {
		this.idSessionError = idSessionError;
	}

	/**
	 * Public pass-through to the inherited loggerErrorParsingHand; the numeric code tells failure
	 * kinds apart at the call sites, for example 22 for an unreadable id or header field and 30
	 * for an unrecognised action line.
	 */
	public void loggerError(String message, int typeError) {
		super.loggerErrorParsingHand(message, typeError);
	}

	/**
	 * Plain substring test on the summary's first line; any tournament name containing "Shootout"
	 * with that exact case matches.
	 */
	private boolean isShootOut(String firstLine) {
		// ligne de début de summary telle que : Winamax Poker - Tournament summary:
		// DéciMatin Shootout (279783284)#1 - Holdem no limit - Buy-in: 5 + 0,50

		if (firstLine.contains("Shootout")) {
			return true;
		}

		return false;
	}
	/**
	 * Only these three literal name prefixes count as jackpot tournaments; other Expresso names
	 * are not matched.
	 */
	private boolean isJackpot(String firstLine) {
		// ligne de début de summary telle que : Winamax Poker - Tournament summary:
		// Expresso Nitro $1.5 (2947595156)#27 - Holdem no limit - Buy-in: $1.00 + $0.50
		// Expresso W.SERIES $0.75 (5045389205)#1 - Holdem no limit - Buy-in: $0.50 + $0.25
		// Expresso Freeroll (5174576034)#23161 - Holdem no limit - Buy-in: Free + $0.00

		if (firstLine.contains("Expresso Nitro") || firstLine.contains("Expresso W.SERIES")
				|| firstLine.contains("Expresso Freeroll")) {
			return true;
		}

		return false;
	}
	/**
	 * A file is handled as a tournament summary only when this literal header text appears in its
	 * first non-blank line.
	 */
	private boolean isTournamentSummary(String firstLine) {
		// ligne de début de summary telle que : Winamax Poker - Tournament summary:
		if (firstLine.contains("Winamax Poker - Tournament summary")) {
			return true;
		}
		return false;
	}

	/**
	 * A new WinamaxSummaryImport is created for each summary and given this import so it can reach
	 * the current game and the shared helpers; the buffer is already positioned after the two
	 * lines passed in.
	 */
	private void loadSummary(BufferedReader buffer, String firstLine, String secondLine, boolean keepBuffersForHud,
			String fileName) throws Exception {
		WinamaxSummaryImport summaryImport = new WinamaxSummaryImport(this);
		summaryImport.loadSummary(buffer, firstLine, secondLine, keepBuffersForHud, fileName);
	}

	public float getPrizeOfRevolutionBonus(String bonus) {
		if (bonus.equals("Commandant")) {
		} else if (bonus.equals("Commandant")) {
		} else if (bonus.equals("Commandant")) {
		} else if (bonus.equals("Commandant")) {
		} else if (bonus.equals("Commandant")) {
		}

		return 0.0f;
	}

	/**
	 * Returns the fixed prize for a ticket version and step; any other version or step gives 0.
	 * For example version 3 step 0 gives 0.5, version 1 step 4 gives 75, and version 1 step 5
	 * gives 0 because that switch has no case for it.
	 */
	public float getPrizeOfRevolutionTicket(int version, int step) {
		if (version == 2) {
			switch (step) {
			case 0:
				break;
			case 1:
				return 3.0f;
			case 2:
				return 7.0f;
			case 3:
				return 15.0f;
			case 4:
				return 35.0f;
			case 5:
				return 85.0f;
			}

		} else if (version == 1) {
			switch (step) {
			case 0:
				break;
			case 1:
				return 2.0f;
			case 2:
				return 7.0f;
			case 3:
				return 25.0f;
			case 4:
				return 75.0f;
			}

		} else if (version == 3) {
			switch (step) {
			case 0:
				return 0.5f;
			case 1:
				return 2.0f;
			case 2:
				return 5.0f;
			case 3:
				return 12.0f;
			}

		}

		return 0.0f;
	}

	/**
	 * Chaque ligne d'une entité main est lue
	 *
	 * @param allFiles fichiers contenant les mains
	 */
	public void loadGame(List<File> allFiles, boolean keepBuffersForHud) throws Exception {
		// Sums the new hands written to the database by every session saved during this call,
		// across all files; it is stored on the final game by setNewHandsInBD.
		int nbHandsImported = 0;

		// The returns inside this loop (PT4 or tournament summary, unsupported variant, licence
		// refusal, import cancelled) leave loadGame entirely, so files after that one in the list
		// are not read in this call.
		for (File file : allFiles) {
			if (file.getName().startsWith("import_2")) {
				supportHH = true;
			} else {
				supportHH = false;
			}
			// v_reader and v_buffer are reassigned later (PT4 replacement and the second and third
			// passes); the finally block closes whichever pair is current at the end.
			Reader v_reader = new InputStreamReader(new FileInputStream(file), charset);
			BufferedReader v_buffer = new BufferedReader(v_reader);
			try {
				game.setFiles(allFiles);
				String firstLine, secondLine;
				// The previous file may have switched the config to 2010, so each file starts
				// again from the 2011 syntax.
				setConfig(config2011); // on reset à la config de WINAMAX 2011, prêt à importer un nouveau fichier

				// Remplace un fichier au format PT4 par le summary qu'il permet de reconstruire
				// (nombre de joueurs et prize-pool pris sur la session déjà importée)
				firstLine = v_buffer.readLine();
				// Leading blank lines are skipped; a file with no non-blank line makes readLine
				// return null, and the resulting exception is logged by the catch below for this
				// file.
				while (firstLine.trim().isEmpty()) {
					firstLine = v_buffer.readLine();
				}
				secondLine = "";
				secondLine = v_buffer.readLine();
				// A PT4 summary is read whole into memory, then either skipped, reported, or
				// replaced by an equivalent Winamax summary text.
				if (firstLine.contains("PokerTracker 4 Tournament Summary")) {
					List<String> pt4Lines = new ArrayList<>();
					pt4Lines.add(firstLine);
					String pt4Line = secondLine;
					while (pt4Line != null) {
						pt4Lines.add(pt4Line);
						pt4Line = v_buffer.readLine();
					}
					v_buffer.close();
					v_reader.close();
					// The tournament id comes from the PT4 lines; the stored game is only looked
					// up when that id is positive.
					long tid = WinamaxPt4Summary.getTid(pt4Lines);
					PokerGame stored = tid > 0 ? SelnolinApplication.getGameService().getGameByTid(tid, RoomVariables.RoomType.WINAMAX, 1) : null;
					// When the stored tournament already has the hero's finish position, only the
					// id, hero pseudo and start date are copied into the game and the file is
					// marked as a summary without being parsed.
					if (stored != null && stored.getHero() != null && stored.getHero().getFinish() > 0) {
						SelnolinUtils.info("PT4 summary of tournament " + tid + " skipped, its result is already imported");
						game.setTid(tid);
						game.setPseudoHero(stored.getHero().getPseudo());
						game.setStartDate(stored.getStartDate(), true);
						game.setSummary(true);
						return;
					}
					// The rebuilt summary needs the stored name, hero pseudo, player count and
					// prize pool, so it is only attempted when both the stored game and its hero
					// exist.
					String summary = stored != null && stored.getHero() != null
							? WinamaxPt4Summary.toWinamaxSummary(pt4Lines, tid, stored.getName(), stored.getHero().getPseudo(), stored.getNbPlayers(), stored.getPrizepool())
							: null;
					if (summary == null) {
						game.setTid(tid);
						// Error code 5 means no stored tournament was found; 11 means one was
						// found but had no hero or the conversion returned null.
						loggerError("PT4 summary, tournament " + tid, stored == null ? 5 : 11);
						game.setSummary(true);
						return;
					}
					// The rebuilt text replaces the file stream, so the summary branch below
					// parses it exactly as if it were a Winamax summary file.
					v_reader = new StringReader(summary);
					v_buffer = new BufferedReader(v_reader);
					firstLine = v_buffer.readLine();
					secondLine = v_buffer.readLine();
				}

				if (this.isTournamentSummary(firstLine)) {
					// le summary est géré dans une methode dédiée
					this.loadSummary(v_buffer, firstLine, secondLine, keepBuffersForHud, file.getAbsolutePath());

					// Copie du fichier dans le dossier des fichiers traités, sauf si le fichier est un miroir
					if (!ProcessedStore.isMirror(file)) {
						try {
							// Copy destination starts at the configured processed folder, then
							// adds the room name with slashes replaced by commas so it stays a
							// single folder name.
							File dest = new File(SelnolinApplication.getParametersService()
									.getPropertyString("import_moveprocessed_folder"));
							dest.mkdirs();
							dest = new File(dest, ""
									+ SelnolinApplication.getRoomService().getRoom(game.getRoomType()).getName()
											.replace("\\", ",").replace("/", ","));
							dest.mkdirs();

							// classement par année et mois de la date de la session
							Calendar dateSummary = Calendar.getInstance();
							dateSummary.setTimeInMillis(game.getStartDate().getTime());
							int year = dateSummary.get(Calendar.YEAR);
							int month = dateSummary.get(Calendar.MONTH) + 1;
							// Summaries are filed by year and month of the session start; an
							// out-of-range year or month falls back to the file's last-modified
							// date.
							if (year >= 1990 && year <= 2035 && month >= 1 && month <= 12) {
								dest = new File(dest, "" + year);
								dest.mkdirs();
								dest = new File(dest, "" + month);
								dest.mkdirs();
							} else {
								// date invalide : dossiers selon la date de modification du fichier
								Calendar fileCal = Calendar.getInstance();
								fileCal.setTimeInMillis(file.lastModified());
								dest = new File(dest, "" + fileCal.get(Calendar.YEAR));
								dest.mkdirs();
								dest = new File(dest, "" + (fileCal.get(Calendar.MONTH) + 1));
								dest.mkdirs();
							}

							// The hero pseudo is taken from the game hero first, then from the
							// stored pseudoHero, then from the hero of the last hand; with none of
							// these the pseudo folder level is omitted.
							String pseudo = "";
							PokerPlayer hero = game.getHero();
							if (hero != null) {
								pseudo = hero.getPseudo();
							} else {
								if ((game.getPseudoHero() != null) && (!game.getPseudoHero().isEmpty())) {
									pseudo = game.getPseudoHero();

								} else {
									pseudo = "";
								}
							}
							if (pseudo.isEmpty() && game.getLastHand() != null
									&& game.getLastHand().getHero() != null) {
								pseudo = game.getLastHand().getHero().getPseudo();
							}
							if (!pseudo.isEmpty()) {
								// sous-dossier au nom du héros, sans les points
								dest = new File(dest, pseudo.replaceAll("\\.", ""));
								dest.mkdirs();
							}

							// dernier répertoire, on copie le fichier dans dest :
							dest = new File(dest, file.getName());
							// The copy keeps the original file name inside the year, month and
							// pseudo folders built above.
							SelnolinApplication.getSyncService().copyFile(game, file, dest);
						} catch (Exception e) {
							// A failed copy is only logged; the file is still flagged as a summary
							// below.
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					// fermeture du buffer et du reader
					v_buffer.close();
					v_reader.close();

					// passage du flag permettant de savoir si le fichier était un summary
					game.setSummary(true);
					return;
				}

				// First pass: only the two header lines are needed to fill session type, config,
				// ids, names and blinds; the cut number is 1 for the first session.
				this.getSession(firstLine, secondLine, file.getName(), 1);
				v_buffer.close();
				v_reader.close();

				BufferedReader buffer;
				// deuxième passe sur le fichier, pour trouver la ligne contenant le hero
				v_reader = new InputStreamReader(new FileInputStream(file), charset);
				buffer = new BufferedReader(v_reader);

				String line = null;
				while ((line = buffer.readLine()) != null) {
					if (line.contains("Dealt to ")) {
						// Only the first "Dealt to " line is used, setting the session hero before
						// any hand is parsed; setHeroHoleCards later compares each hand's hero
						// with this pseudo.
						this.setHeroSession(line);
						break;
					}
				}
				buffer.close();
				v_reader.close();

				// Unsupported game variants stop the import before the licence check and the hand
				// pass.
				if (game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
					this.loggerError("Session of unsupported games", 1);
					return;
				}

				Boolean isLicenceOk;
				// Session type 2 is cash game, checked against the cash-game limit; every other
				// type goes through the tournament limit.
				if (game.getSessionType() == 2) {
					isLicenceOk = super.checkLimitCG(game, keepBuffersForHud);
				} else {
					isLicenceOk = super.checkLimitMTT(game, keepBuffersForHud);
				}
				if (!isLicenceOk) {
					String message;
					// The refusal message shows the buy-in for tournaments (type 1) and the big
					// blind otherwise, matching the limit that was checked.
					if (game.getSessionType() == 1) {
						message = "BUYIN :" + game.getBuyInWithRake();
					} else {
						message = "bb : " + game.getBbCashGame();
					}

					this.loggerError(message, 2);

					return;
				}

				v_reader = new InputStreamReader(new FileInputStream(file), charset);
				// A LineNumberReader is used so the number of lines consumed can be stored for
				// loadHUDGame to skip later.
				LineNumberReader lines = new LineNumberReader(v_reader);
				buffer = lines;

				// troisieme passe, lecture normale du fichier
				line = null;

				otherSessions.add(game);
				// Stays empty until the first hand is added, so the first hand of a known table
				// never triggers a session switch.
				String lastTableName = "";

				while ((line = buffer.readLine()) != null) {

					if (!keepBuffersForHud && !SelnolinApplication.getGameService().isLoading()) {
						// ni buffers gardés pour le HUD, ni chargement en cours : on abandonne l'import
						game.getHands().clear();
						return;
					}

					// Every physical line counts, including the second header line read just
					// below.
					game.addLineRead();

					// Each hand starts with a line containing "Winamax Poker"; the line after it
					// names the table.
					if (line.contains("Winamax Poker")) {
						secondLine = buffer.readLine();
						game.addLineRead();
						String tableName = getTableName(secondLine);
						Timestamp dateLastHand = null;
						// Snapshot of the lines read so far, handed to any new session object so
						// its count continues from the same position.
						int nbLinesRead = game.getLinesRead();
						int numberOfCashGame = 1;
						if (sessionsByTableName.containsKey(tableName)) {
							// session déjà connue
							if ((!lastTableName.isEmpty()) && (!tableName.equals(lastTableName))) {
								// changement de session cash-game dans ce fichier par rapport à la dernière main
								if (game.getHands().size() > 0) {
									// The current session is saved before switching to another
									// table's session, and its new database hands are added to the
									// total.
									game.save(1, true);
									nbHandsImported += game.getNewHandsInBD();
								}
								// récupérer la dernière session vue dans ce fichier avec ce nom de table
								game = sessionsByTableName.get(tableName);
								game.setLinesRead(nbLinesRead);
							}
							// Number of the current cut for this table, reused when building the
							// id of a later cut.
							numberOfCashGame = numberOfCashGameByTableName.get(tableName);
							// The last hand's start date is kept only for known tables; new
							// sessions have no previous hand, so no inactivity check runs for
							// them.
							if (game.getLastHand() != null) {
								dateLastHand = game.getLastHand().getStartDate();
							}
						} else {
							// nouvelle session cash-game jamais vue
							if ((game.getHands().size() > 0) && (!keepBuffersForHud)) {
								System.err.println("saving old session " + game.getName());
								game.save(1, true);
								nbHandsImported += game.getNewHandsInBD();
							}

							// The first table seen reuses the game given to the constructor; each
							// later new table gets a fresh PokerGame registered in otherSessions.
							if (sessionsByTableName.size() > 0) {
								// une session existe déjà : en créer une nouvelle pour cette table
								game = new PokerGame("NEW SESSION");
								game.setFiles(allFiles);
								game.setRoomImport(this);
								game.setLinesRead(nbLinesRead);
								otherSessions.add(game);
							}
							// getSession fills the now-current game from this hand's header lines,
							// with cut number 1.
							this.getSession(line, secondLine, file.getName(), numberOfCashGame);
							sessionsByTableName.put(tableName, game);
							numberOfCashGameByTableName.put(tableName, 1);
						}
						// Only cash-game sessions that already have a hand are checked for an
						// inactivity cut.
						if ((game.getSessionType() == 2) && (dateLastHand != null)) {
							// vérifier s'il ne faut pas lancer une nouvelle session à cause d'une inactivité trop
							// longue :
							Timestamp dateNewHand = new Timestamp(loadDateInMillis(line));
							long nbMillis = dateNewHand.getTime() - dateLastHand.getTime();
							// 600000 ms is ten minutes. Example: last hand at 12:00:00 and new
							// hand at 12:10:01 give 601000 ms, so the table's cut number goes from
							// 1 to 2, the old session is saved and a new one is built whose id
							// ends in 2.
							if (nbMillis > 600000) { // 10 minutes
								System.err.println("creating cut session " + tableName);
								numberOfCashGame++;
								numberOfCashGameByTableName.put(tableName, numberOfCashGame);
								game.save(1, true);
								nbHandsImported += game.getNewHandsInBD();
								game = new PokerGame("NEW SESSION");
								game.setFiles(allFiles);
								game.setRoomImport(this);
								game.setLinesRead(nbLinesRead);
								otherSessions.add(game);

								this.getSession(line, secondLine, file.getName(), numberOfCashGame);
								sessionsByTableName.put(tableName, game);
								// The hero is re-applied to the new cut session from its
								// pseudoHero so game hero and pseudo agree before hands are added.
								String pseudoHero = game.getPseudoHero();
								PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomVariables.RoomType.WINAMAX);
								game.setHero(ownerPlayer);
								game.setPseudoHero(pseudoHero);

							}
						}
						// maintenant que la session cash-game avec le bon numéro a été vérifiée,
						// on interprète la main :
						PokerHand hand = this.getHand(line, secondLine, buffer, keepBuffersForHud);

						// A hand whose "Dealt to" pseudo differs from the session hero is flagged
						// by setHeroHoleCards and dropped here.
						if ((hand != null) && (hand.isNewHero())) {
							System.err.println("skipping hand, new hero");
						} else if (hand != null) {
							game.addHand(hand, false, true);
							// déjà prêt à changer de session de cash-game si nécessaire :
							lastTableName = tableName;
						} else {
							System.err.println("skipping hand, hand null, line=" + line);
							System.err.println("skipping hand, hand null, line=" + secondLine);
						}
					}

				}
				// Stored so loadHUDGame can skip exactly the lines already read when it reopens
				// the file.
				linesReadByLoadGame = lines.getLineNumber();
				// Start date of the last hand, used by loadHUDGame for its inactivity cut; 0 when
				// no hand was added.
				dateLastHandRead = game.getLastHand() == null ? 0 : game.getLastHand().getStartDate().getTime();
				buffer.close();
				v_reader.close();
				// Only an exact session name of "Double or Nothing" gets the DON specialty.
				if (game.getName().equals("Double or Nothing")) {
					game.setGameSpecialty(FilterVariables.GameSpecialty.DON_TYPE);
				}
				// More players than seats means players came from other tables, so the name is
				// changed from a Sit & Go to a tournament.
				if (game.getNbPlayers() > game.getNbSeats()) {
					game.setName(game.getName().replace("Sit & Go - ", "Tournoi - "));
				}
				game.setNewHandsInBD(nbHandsImported);
				game.getOtherSessions().addAll(otherSessions);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					v_reader.close();
				} catch (Exception ignore) {
				}
				try {
					v_buffer.close();
				} catch (Exception ignore) {
				}
			}

		}

	}

	/**
	 * Permet de recuperer l'id d'un tournoi
	 *
	 * @param line : la ligne du tournoi
	 */
	private long loadGameIDTournament(String line) {
		// Reads the id between "(" and ")#" in the table line, e.g. "(1546864263)#564218" gives
		// 1546864263. Without "(", the text stays "0", has no ")#", and the substring throws, so
		// the fallback below runs.
		try {
			String idTournoi = "0";
			if (line.contains("(") == true) {
				idTournoi = line.substring(line.indexOf("(") + "(".length());
				// (1546864263)#564218
			}
			idTournoi = idTournoi.substring(0, idTournoi.indexOf(")#"));
			// Dashes inside the id are removed before parsing.
			idTournoi = idTournoi.replace("-", "");
			return Long.parseLong(idTournoi);
		} catch (Exception e) {
			// repli : premier nombre d'au moins 9 chiffres de la ligne
			try {
				// Fallback: the first run of at least nine digits anywhere in the line; if there
				// is none, the line is logged and the next fallback counter value is returned.
				String regex = "\\d{9,}"; // 9 digits or more
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(line);
				if (matcher.find()) {
					return Long.parseLong(matcher.group());
				} else {
					this.loggerError(line, 22);
					idSessionError++;
					return idSessionError;
				}
			} catch (Exception ignore) {
			}
		}
		this.loggerError(line, 22);
		idSessionError++;
		return idSessionError;
	}

	/**
	 * Permet de recuperer l'id d'un cash-game
	 *
	 * @param line : la premiere ligne de la main
	 * @param numberOfCashGame : numéro de la session coupée
	 */
	private long loadGameIDCashGame(String line, int numberOfCashGame) {
		// Example: "... HandId: #1234-56-789 - Holdem ..." gives "1234-56-789" after the last " #"
		// and before " - ", then "1234-56" after dropping the last dash part, then "123456"; with
		// cut number 2 the id is 1234562.
		try {
			String idCashGame = "0";
			if (line.contains(" #") == true) {
				idCashGame = line.substring(line.lastIndexOf(" #") + " #".length());
			}
			idCashGame = idCashGame.substring(0, idCashGame.indexOf(" - "));
			idCashGame = idCashGame.substring(0, idCashGame.lastIndexOf("-"));
			idCashGame = idCashGame.replace("-", "");
			// The cut number is appended as text, not added, so each cut of the same table gets a
			// different id.
			return Long.parseLong(idCashGame + numberOfCashGame);
		} catch (Exception e) {
			this.loggerError(line, 22);
			idSessionError++;
			return idSessionError;
		}
	}

	/**
	 * The euro sign, or the three-character sequence that subCurrency also strips, means EURO;
	 * otherwise "$" means DOLLAR, and anything else is treated as play money.
	 */
	public PokerVariables.Currency getCurrency(String text) {
		if (text.contains("\u20ac") || text.contains("\u00e2\u201a\u00ac")) {
			return PokerVariables.Currency.EURO;
		} else if (text.contains("$")) {
			return PokerVariables.Currency.DOLLAR;
		} else {
			return PokerVariables.Currency.PLAYMONEY;
		}
	}

	/**
	 * Permet de recuperer le buyin et la currency
	 */
	private void loadBuyInRakeAndCurrency(String line) {
		// Reads the text between "buyIn: " and " level" of a tournament header. Buy-in and rake
		// are separated by " + " or by "-", and a third part, when present, is the knockout
		// bounty. Example: "4.50€ + 4.50€ + 1€" gives bounty 4.50 and rake 1, so buyIn = 4.50 +
		// 4.50 = 9 and buy-in with rake is 10.
		try {
			PokerVariables.Currency currency = PokerVariables.Currency.UNKNOWN;
			float buyIn = -1, rake = -1, amountKO = 0;
			// A missing "buyIn: " is normal for the 2010 syntax (free, euro); under 2011 it is
			// logged and the -1 sentinels are stored.
			if (!line.contains("buyIn: ")) {
				if (getConfig() == config2010) {
					game.setFreeLicense(false);
					game.setBuyInWithRake(0);
					game.setRake(0);
					game.setCurrency(PokerVariables.Currency.EURO);
				} else {
					this.loggerError(line, 10);
					game.setBuyInWithRake(buyIn);
					game.setRake(rake);
					game.setCurrency(PokerVariables.Currency.EURO);
				}
				return;
			}
			line = line.substring(line.indexOf("buyIn: ") + "buyIn: ".length());
			String buyInStr;
			try {
				buyInStr = line.substring(0, line.indexOf(" level"));
			} catch (Exception e) {
				this.loggerError(line, 22);
				game.setFreeLicense(false);
				game.setBuyInWithRake(buyIn);
				game.setRake(rake);
				game.setCurrency(PokerVariables.Currency.EURO);
				return;
			}

			// Qualification and ticket entries return early without setting any buy-in, only the
			// free-licence flag and the euro currency.
			if (buyInStr.contains("Sur qualification") || buyInStr.contains("Qualified only")) {
				// ne pas détecter de nouvelle licence sur un tour de qualification
				game.setFreeLicense(false);
				game.setCurrency(PokerVariables.Currency.EURO);
				return;
			}
			if (buyInStr.contains("Ticket uniquement") || buyInStr.contains("Ticket only")) {
				// Detection d'une nouvelle licence
				game.setFreeLicense(true);
				game.setCurrency(PokerVariables.Currency.EURO);
				return;
			}
			if (buyInStr.contains("Ticket")) {
				// Detection d'une nouvelle licence
				game.setFreeLicense(true);
				game.setCurrency(PokerVariables.Currency.EURO);
				return;
			}
			// Any text containing "Free" gives a zero buy-in and rake.
			if (buyInStr.contains("Free")) {
				game.setBuyInWithRake(0);
				game.setRake(0);
				game.setCurrency(PokerVariables.Currency.EURO);
				return;
			}
			currency = getCurrency(buyInStr);

			if (!supportHH) {
				int index;
				// The " + " form is tried first; the dash form below is only used when no " + "
				// separator is present.
				index = buyInStr.indexOf(" + ");
				if (index > -1) {
					String rakeStr = buyInStr.substring(index + " + ".length());
					buyInStr = buyInStr.substring(0, index);

					index = rakeStr.indexOf(" + ");
					if (index > -1) {
						String koStr = rakeStr.substring(0, index);
						rakeStr = rakeStr.substring(index + " + ".length());
						amountKO = (float) FormatAmount(koStr);
						// Knockout ou KnockoutMystery ou KnockoutSpaceKO
						String name = game.getName();
						// Name with "mystery": if it also has a dash, it is Mystery KO only when
						// the first dash comes after "mystery" ("Mystery KO - Day 1"), and plain
						// knockout when the dash comes first ("Sunday - Mystery").
						if (name.toLowerCase().contains("mystery")) {
							if (name.contains("-")) {
								if (name.indexOf("-") > name.toLowerCase().indexOf("mystery")) {
									game.setGameSpecialty(FilterVariables.GameSpecialty.MYSTERY_KO_TYPE);
								} else {
									game.setGameSpecialty(FilterVariables.GameSpecialty.KNOCKOUT_TYPE);
								}
							} else {
								game.setGameSpecialty(FilterVariables.GameSpecialty.MYSTERY_KO_TYPE);
							}

						} else if (name.toLowerCase().contains("space ko")) {
							game.setGameSpecialty(FilterVariables.GameSpecialty.SPACE_KO_TYPE);
						} else {
							game.setGameSpecialty(FilterVariables.GameSpecialty.KNOCKOUT_TYPE);
						}
					}

					rake = (float) FormatAmount(rakeStr);
				} else {
					// Dash-separated form, e.g. "5-0.5" gives buy-in 5 and rake 0.5; a second dash
					// splits off a bounty in the same way as above.
					index = buyInStr.indexOf("-");
					if (index > -1) {
						String rakeStr = buyInStr.substring(index + 1);
						buyInStr = buyInStr.substring(0, index);

						index = rakeStr.indexOf("-");
						if (index > -1) {
							String koStr = rakeStr.substring(0, index);
							rakeStr = rakeStr.substring(index + 1);
							amountKO = (float) FormatAmount(koStr);
							// Knockout ou KnockoutMystery ou KnockoutSpaceKO
							String name = game.getName();
							if (name.toLowerCase().contains("mystery")) {
								if (name.contains("-")) {
									if (name.indexOf("-") > name.toLowerCase().indexOf("mystery")) {
										game.setGameSpecialty(FilterVariables.GameSpecialty.MYSTERY_KO_TYPE);
									} else {
										game.setGameSpecialty(FilterVariables.GameSpecialty.KNOCKOUT_TYPE);
									}
								} else {
									game.setGameSpecialty(FilterVariables.GameSpecialty.MYSTERY_KO_TYPE);
								}
							} else if (name.toLowerCase().contains("space ko")) {
								game.setGameSpecialty(FilterVariables.GameSpecialty.SPACE_KO_TYPE);
							} else {
								game.setGameSpecialty(FilterVariables.GameSpecialty.KNOCKOUT_TYPE);
							}
						}

						rake = (float) FormatAmount(rakeStr);
					}
				}

			} else {
				int index;
				index = buyInStr.indexOf(" + ");
				if (index > -1) {
					String rakeStr = buyInStr.substring(index + " + ".length());
					buyInStr = buyInStr.substring(0, index);

					index = rakeStr.indexOf(" + ");
					if (index > -1) {
						String koStr = rakeStr.substring(0, index);
						rakeStr = rakeStr.substring(index + " + ".length());
						amountKO = (float) FormatAmount(koStr);
						// Knockout ou KnockoutMystery ou KnockoutSpaceKO
						String name = game.getName();
						if (name.toLowerCase().contains("mystery")) {
							if (name.contains("-")) {
								if (name.indexOf("-") > name.toLowerCase().indexOf("mystery")) {
									game.setGameSpecialty(FilterVariables.GameSpecialty.MYSTERY_KO_TYPE);
								} else {
									game.setGameSpecialty(FilterVariables.GameSpecialty.KNOCKOUT_TYPE);
								}
							} else {
								game.setGameSpecialty(FilterVariables.GameSpecialty.MYSTERY_KO_TYPE);
							}

						} else if (name.toLowerCase().contains("space ko")) {
							game.setGameSpecialty(FilterVariables.GameSpecialty.SPACE_KO_TYPE);
						} else {
							game.setGameSpecialty(FilterVariables.GameSpecialty.KNOCKOUT_TYPE);
						}
					}

					rake = (float) FormatAmount(rakeStr);
				} else {
					index = buyInStr.indexOf("-");
					if (index > -1) {
						String rakeStr = buyInStr.substring(index + 1);
						buyInStr = buyInStr.substring(0, index);

						index = rakeStr.indexOf("-");
						if (index > -1) {
							String koStr = rakeStr.substring(0, index);
							rakeStr = rakeStr.substring(index + 1);
							amountKO = (float) FormatAmount(koStr);
							// Knockout ou KnockoutMystery ou KnockoutSpaceKO
							String name = game.getName();
							if (name.toLowerCase().contains("mystery")) {
								if (name.contains("-")) {
									if (name.indexOf("-") > name.toLowerCase().indexOf("mystery")) {
										game.setGameSpecialty(FilterVariables.GameSpecialty.MYSTERY_KO_TYPE);
									} else {
										game.setGameSpecialty(FilterVariables.GameSpecialty.KNOCKOUT_TYPE);
									}
								} else {
									game.setGameSpecialty(FilterVariables.GameSpecialty.MYSTERY_KO_TYPE);
								}
							} else if (name.toLowerCase().contains("space ko")) {
								game.setGameSpecialty(FilterVariables.GameSpecialty.SPACE_KO_TYPE);
							} else {
								game.setGameSpecialty(FilterVariables.GameSpecialty.KNOCKOUT_TYPE);
							}
						}
						rake = (float) FormatAmount(rakeStr);
					}
				}

			}
			// "Gratuit" is the French free entry and gives a zero buy-in.
			if (buyInStr.trim().equals("Gratuit")) {
				buyIn = 0;
			} else {
				buyIn = (float) FormatAmount(buyInStr);
			}
			// The bounty is counted into the buy-in, so the stored buy-in with rake covers buy-in,
			// bounty and rake together.
			buyIn += amountKO;

			// Rake stays -1 when no separator was found; the buy-in is then stored alone and the
			// rake as -1.
			if (rake != -1) {
				game.setBuyInWithRake(buyIn + rake);
			} else {
				game.setBuyInWithRake(buyIn);
			}
			game.setRake(rake);
			game.setCurrency(currency);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			this.loggerError(line, 22);
		}
	}

	/**
	 * Permet de recuperer l'id un cash-game s'il y en a pas
	 *
	 * @param nameFile nom du fichier
	 */
	protected long loadGameIDCashGameOnFile(String nameFile) {
		String dateStr = nameFile.substring(0, 0);
		long tid = Long.parseLong(dateStr + "" + nameFile.hashCode());

		return tid;
	}

	/**
	 * Permet de recuperer le type du jeu
	 *
	 * @param limitSTR Balise limit de la main
	 */
	private void loadGameGameVariant(String limitSTR) {

		// Order matters because of substring matches: "5 Card Omaha pot limit" must be tested
		// before "Omaha pot limit", which it contains. Text matching none of these leaves the
		// variant unchanged.
		if (limitSTR.contains("Holdem no limit")) {

			game.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Holdem pot limit")) {

			game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Holdem fixed limit")) {

			game.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Holdem limit")) {

			game.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		} else if (limitSTR.contains("5 Card Omaha pot limit")) {

			game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Omaha pot limit")) {

			game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		} else if (limitSTR.contains("Omaha Hi/Lo pot limit")) {

			game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Omaha limit")) {

			game.setGameVariant(PokerVariables.GameVariant.LIMIT_OMAHA);
		} else if (limitSTR.contains("Mixed PLH/PLO")) {

			game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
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
		}
	}

	/**
	 * Permet de recuperer le type du jeu d'une main
	 *
	 * @param limitSTR Balise limit de la main
	 * @param hand     : La main en question
	 * @return hand : La main avec le type du jeu
	 */
	private PokerHand loadGameTypeHand(String limitSTR, PokerHand hand) {

		// Same mapping as loadGameGameVariant, applied to the hand; the same hand object is
		// returned.
		if (limitSTR.contains("Holdem no limit")) {

			hand.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Holdem pot limit")) {

			hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Holdem fixed limit")) {

			hand.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Holdem limit")) {

			hand.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		} else if (limitSTR.contains("5 Card Omaha pot limit")) {

			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Omaha pot limit")) {

			hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		} else if (limitSTR.contains("Omaha Hi/Lo pot limit")) {

			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Omaha limit")) {

			hand.setGameVariant(PokerVariables.GameVariant.LIMIT_OMAHA);
		} else if (limitSTR.contains("Mixed PLH/PLO")) {

			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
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
		}
		return hand;
	}

	/**
	 * Retire les symboles de devise et le mot Ticket
	 *
	 * @param text texte d'un montant
	 * @return Le montant sans les symboles
	 */
	private String subCurrency(String text) {
		// Strips currency signs and the word Ticket so only the number remains for FormatAmount.
		return (text.replace("\u20ac", "").replace("\u00e2\u201a\u00ac", "").replace("$", "").replace("Ticket", ""));
	}

	/**
	 * Permet de remplir la config selon la syntaxe des balise et de retourner le type de la session
	 *
	 * @return boolean
	 */
	private boolean makeConfigAndReturnTypeSession(String firstLine, String secondLine) {
		// Returns true for tournaments and for any first line that is not a cash-game, fast-fold
		// or "Winamax Poker Game" header. The config only switches to 2010 on the older markers;
		// otherwise the per-file 2011 default stays.
		boolean isMTT = false;
		if (firstLine.contains("Winamax Poker - Tournament ")) {
			isMTT = true;
			if (firstLine.contains("Winamax Poker - Tournament #")) {
				setConfig(config2010);
			} else if (firstLine.contains("Winamax Poker - Tournament - HandId")) {
				setConfig(config2010);
			}
		} else {
			isMTT = false;
		}

		if (firstLine.contains("Winamax Poker - CashGame ")) {
			isMTT = false;
			if (secondLine.contains("SHORT TRACK")) {
				game.setGameSpecialty(FilterVariables.GameSpecialty.SHORT_STACK_CG_TYPE);
			}
			if (firstLine.contains("Winamax Poker - CashGame #")) {
				setConfig(config2010);
			} else if (CASHGAME_FIRSTLINE_2010_HANDID.matcher(firstLine).find()) {
				setConfig(config2010);
			}

		} else if (firstLine.contains("Winamax Poker - HOLD-UP ") || firstLine.contains("Winamax Poker - Go Fast ")
				|| firstLine.contains("Winamax Poker - ESCAPE ")) {
			isMTT = false;
			game.setGameSpecialty(FilterVariables.GameSpecialty.FAST_FOLD_CG_TYPE);
			// Fast-fold tables are 2 seats when the table line says "2-max", otherwise 6, for both
			// the session and the HUD.
			if (secondLine.contains("2-max")) {
				game.setNbSeats(2);
				game.setNbSeatsForHud(2);
			} else {
				game.setNbSeats(6);
				game.setNbSeatsForHud(6);
			}
		} else if (firstLine.startsWith("Winamax Poker Game")) {
			isMTT = false;
			// Winamax Poker Game (#141915395) Texas Hold'em No Limit €0.02/€0.05 - 2009/05/31 - 01:35:02
			setConfig(config2010);
		} else {
			isMTT = true;
		}

		return isMTT;
	}

	/**
	 * @param firstLine ligne au dessus des cards
	 */
	protected void getSession(String firstLine, String secondLine, String nameFile, int numberOfCashgame) {
		// Fills the current game from a hand's two header lines: date, seats, then either
		// tournament data (buy-in, id, name, table, variant, specialty) or cash-game data (id,
		// variant, currency, blinds, table name).
		try {
			this.game.setRoomType(RoomVariables.RoomType.WINAMAX);

			long dateInMillis = loadDateInMillis(firstLine);
			Calendar dateSummary = Calendar.getInstance();
			dateSummary.setTimeInMillis(dateInMillis);

			this.game.setYear(dateSummary.get(Calendar.YEAR));
			this.game.setMonth(dateSummary.get(Calendar.MONTH) + 1);

			boolean isMTT = makeConfigAndReturnTypeSession(firstLine, secondLine);
			// Seat count sits between the last "' " and "-max" of the table line, e.g. "Table:
			// 'Paris' 6-max ..." gives 6.
			if (secondLine.contains("' ") && secondLine.contains("-max")) {
				int nbSeats = Integer.parseInt(
						secondLine.substring(secondLine.lastIndexOf("' ") + "' ".length(),
								secondLine.lastIndexOf("-max")));
				this.game.setNbSeats(nbSeats);
			}

			String nameTournament = "";
			if (isMTT == true) {
				loadBuyInRakeAndCurrency(firstLine);
				// Play money detected on a table marked " (real money) " is corrected to euro.
				if (this.game.getCurrency() == PokerVariables.Currency.PLAYMONEY
						&& secondLine.contains(" (real money) ")) {
					// ignorer le money play
					this.game.setCurrency(PokerVariables.Currency.EURO);
				}
				long tid = loadGameIDTournament(secondLine);
				long lastTid = this.game.getTid();
				if ((lastTid != 0) && (tid != lastTid)) {
					SelnolinUtils.info("new session tid for " + this.game.getName() + "> " + tid);
				}
				this.game.setTid(tid);

				this.game.setSessionType(1);
				// The 2010 syntax puts the tournament name on the table line, the 2011 syntax on
				// the first line; the config gives the surrounding prefix and suffix.
				nameTournament = subString(getConfig() == config2010 ? secondLine : firstLine,
						getConfig().getTOURNAMENT_NAME_PREFIX(), getConfig().getTOURNAMENT_NAME_SUFFIX());

				int table = 0;
				// numéro de table, 0 s'il est absent
				try {
					// Table number between ")#" and "' "; when it cannot be read, table stays 0,
					// which buildNameMTT receives as true.
					String numeroTableSTR = secondLine.substring(secondLine.indexOf(")#") + ")#".length());
					numeroTableSTR = numeroTableSTR.substring(0, numeroTableSTR.indexOf("' "));
					table = Integer.parseInt(numeroTableSTR);
				} catch (Exception e) {
					this.loggerError(firstLine, 22);
				}
				super.buildNameMTT(table == 0, this.game, nameTournament.replace("'", ""),
						RoomVariables.RoomType.WINAMAX);
				// Spécifique à Winamax : tournois à ticket
				if (game.getName().contains("Ticket")) {
					// Ticket tournaments become satellites: re-entry ones keep re-entry as
					// satellite re-entry, all others become satellite freeze-out.
					if (game.getGameSpecialty() == FilterVariables.GameSpecialty.REENTRY_TYPE) {
						game.setGameSpecialty(FilterVariables.GameSpecialty.SAT_REENTRY_TYPE);
					} else {
						game.setGameSpecialty(FilterVariables.GameSpecialty.SAT_FREEZEOUT_TYPE);
					}
				}
				String limitTournamentSTR = "";
				limitTournamentSTR = firstLine;
				if (limitTournamentSTR.contains(" - ")) {
					// The variant name stands after the third " - " of a tournament first line, so
					// three leading segments are cut off.
					for (int i = 0; i < 3; i++) {
						limitTournamentSTR = limitTournamentSTR
								.substring(limitTournamentSTR.indexOf(" - ") + " - ".length());
					}
				}
				loadGameGameVariant(limitTournamentSTR);
				// Unsupported variants stop here, before the shootout and jackpot checks.
				if (game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
					return;
				}
				if (isShootOut(firstLine)) {
					this.game.setGameSpecialty(FilterVariables.GameSpecialty.SHOOTOUT_TYPE);
				} else if (isJackpot(firstLine)) {
					this.game.setGameSpecialty(FilterVariables.GameSpecialty.JACKPOT_TYPE);
				}

			} else {
				this.game.setSessionType(2);
				long idSession = loadGameIDCashGame(firstLine, numberOfCashgame);
				this.game.setTid(idSession);

				String limitCashSTR = firstLine;
				// The config gives both the marker and how many times to cut after it to reach the
				// limit text of a cash-game first line.
				for (int i = 0; i < getConfig().getLIMIT_CASHGAME_NUM_PREFIX(); i++) {
					limitCashSTR = limitCashSTR
							.substring(limitCashSTR.indexOf(getConfig().getLIMIT_CASHGAME_PREFIX())
									+ getConfig().getLIMIT_CASHGAME_PREFIX().length());
				}

				// The last " - " segment (the date) is dropped, leaving variant and stakes.
				limitCashSTR = limitCashSTR.substring(0, limitCashSTR.lastIndexOf(" - "));
				loadGameGameVariant(limitCashSTR);

				// Removing the variant names leaves only the stakes, e.g. "€0.01/€0.02", which
				// currency detection and removal reduce to "0.01/0.02".
				limitCashSTR = limitCashSTR.replace("Holdem no limit", "").replace("Holdem pot limit", "")
						.replace("Holdem limit", "").replace("Omaha pot limit", "").replace("Omaha limit", "");

				limitCashSTR = limitCashSTR.trim().replace(" -", "");
				PokerVariables.Currency currency = getCurrency(limitCashSTR);
				limitCashSTR = subCurrency(limitCashSTR);
				this.game.setCurrency(currency);

				int indexSeparator;

				// Limite
				indexSeparator = limitCashSTR.indexOf("/");
				String sbStr = limitCashSTR.substring(0, indexSeparator);
				String bbStr = limitCashSTR.substring(indexSeparator + "/".length());
				// Only the word before the slash and the word after it are kept as small and big
				// blind.
				if (sbStr.contains(" "))
					sbStr = sbStr.substring(sbStr.lastIndexOf(" ") + 1);
				if (bbStr.contains(" "))
					bbStr = bbStr.substring(0, bbStr.indexOf(" "));
				// If the big-blind part still holds a slash, the stakes had three values and the
				// last two are taken as the blinds.
				if (bbStr.contains("/")) {
					indexSeparator = bbStr.indexOf("/");
					sbStr = bbStr.substring(0, indexSeparator);
					bbStr = bbStr.substring(indexSeparator + "/".length());
				}

				float sb = FormatAmount(sbStr.replace("(", ""));
				float bb = FormatAmount(bbStr);
				if (firstLine.contains("Holdem fixed limit")) {
					// fixed limit : la première valeur est la bb, la sb en est la moitié arrondie au centime
					bb = sb;
					// Fixed limit lists the small and big bets, so the first value becomes the big
					// blind and the small blind is half of it in whole cents, rounded down: 0.10
					// gives 0.05, 0.25 gives round(25)/2 = 12, so 0.12.
					sb = Math.round(bb * 100) / 2 / 100.0f;
				}
				this.game.setSbCashGame(sb);
				this.game.setBbCashGame(bb);

				// The table name, when present, names the session and is kept as its temporary id.
				String tableName = getTableName(secondLine);
				if (!tableName.isEmpty()) {
					super.buildNameCASH(this.game, tableName, RoomVariables.RoomType.WINAMAX);
					this.game.setTidTemp(tableName);
				}

			}

		} catch (Exception e) {
			this.loggerError(firstLine, 22);
			SelnolinUtils.error(e.getMessage(), e);
		}

	}

	/**
	 * Takes the text between the first pair of single quotes, e.g. "Table: 'Paris' 6-max" gives
	 * "Paris"; a line without any quote gives an empty name, which getSession treats as no table
	 * name.
	 */
	private String getTableName(String secondLine) {
		if (secondLine.contains("''")) { // nom contenant une apostrophe doublée
			String nameTable = secondLine.substring(secondLine.indexOf("'") + 1);
			if (nameTable.startsWith("'")) {
				// nom commençant par une apostrophe
				return (nameTable.substring(0, nameTable.lastIndexOf("' ")));
			} else {
				nameTable = nameTable.substring(0, nameTable.indexOf("''")) + "'";
				return nameTable;
			}
		} else if (secondLine.contains("'")) {
			String nameTable = secondLine.substring(secondLine.indexOf("'") + 1);
			nameTable = nameTable.substring(0, nameTable.indexOf("'"));
			return nameTable;
		} else {
			return "";
		}
	}

	/**
	 * Permet de recuperer la date
	 *
	 * @param line : la premiere ligne de chaque main
	 */
	private long loadDateInMillis(String line) {
		// The date is the text after the last " - 20"; splitting removes the "20", so it is put
		// back. Example "... - 2011/05/31 12:00:00 UTC" becomes "2011/05/31 12:00:00 UTC ".
		String[] splits = line.split(" - 20");
		if (splits.length >= 2) {
			line = splits[splits.length - 1] + " ";
		}
		line.trim();
		line = "20" + line;

		return super.loadDateInMillis(line, RoomVariables.RoomType.WINAMAX, true);
	}

	/**
	 * Permet de construire une main
	 *
	 * @param firstLine       : la premiere ligne de chaque main
	 * @param secondLine      : la ligne de la table
	 * @param buffer          : le buffer
	 * @param keepBuffersForHud
	 * @return : La main en question ou null
	 */
	protected PokerHand getHand(String firstLine, String secondLine, BufferedReader buffer, boolean keepBuffersForHud)
			throws Exception {
		// Builds one hand from its header lines and then reads the body from the buffer up to the
		// next blank line, returning null when the hand has no hero or fails endOfHand.
		PokerHand hand = new PokerHand(game);
		hand.setRoomType(RoomVariables.RoomType.WINAMAX);

		try {
			// les lignes vides avant la main sont sautées
			do {
				if (!firstLine.trim().isEmpty()) {
					if (game.getSessionType() == 1) {
						// Tournament hand number is the middle part of "#a-b-c": "#1234-56-789 "
						// gives 56.
						String valueStr = firstLine.substring(firstLine.lastIndexOf("#") + 1);
						valueStr = valueStr.substring(0, valueStr.indexOf(" "));
						valueStr = valueStr.substring(valueStr.indexOf("-") + 1, valueStr.lastIndexOf("-"));
						int numHandMTT = Integer.parseInt(valueStr);
						hand.setHandNumMTT(numHandMTT);
					}
					// Date
					String strDate = "";
					strDate = firstLine;

					hand.setStartDate(new Timestamp(loadDateInMillis(strDate)));

					// Récuperer le button
					if (secondLine.contains(") Seat #") && !" is the button".isEmpty()
							&& secondLine.contains(" is the button")) {
						String strButton = secondLine
								.substring(secondLine.indexOf(") Seat #") + ") Seat #".length());
						strButton = strButton.substring(0, strButton.indexOf(" is the button"));
						hand.setButtonSeat(Integer.parseInt(strButton));
					}

					// type de jeu de la main
					hand = loadGameTypeHand(firstLine, hand);

					// variante non gérée
					if (hand.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
						// For an unsupported variant the hand is returned before its body is read;
						// loadGame's loop then passes over those lines until the next "Winamax
						// Poker" header.
						return hand;
					}
					String strNum = "";
					try {
						// The temporary hand number is set before any seat line is parsed, because
						// checkHero looks fast-fold heroes up by it.
						strNum = firstLine
								.substring(firstLine.indexOf(getConfig().getHAND_ID_PREFIX())
										+ getConfig().getHAND_ID_PREFIX().length());
						strNum = strNum.substring(0, strNum.indexOf(" ")).replace(":", "");
						hand.setTempHandNum(strNum);
						// vérifie que la partie centrale du numéro est numérique
						Long.parseLong(strNum.substring(strNum.indexOf("-") + 1, strNum.lastIndexOf("-")));
						// Example "1234-56-789": before the fixed instant two cuts leave "789";
						// after it one cut leaves "56-789", which becomes 56789 once dashes are
						// removed.
						if (hand.getStartDate().before(dateNow)) {
							for (int i = 0; i < 2; i++) {
								strNum = strNum.substring(strNum.indexOf("-") + 1);
							}
						} else {
							strNum = strNum.substring(strNum.indexOf("-") + 1);
						}
					} catch (Exception e) {
						this.loggerError(firstLine, 22);
					}
					try {
						strNum = strNum.replace("-", "");
						hand.setHandNum(Long.parseLong(strNum));
					} catch (Exception e) {
						this.loggerError(firstLine, 22);
						hand.setHandNum(idSessionError);
						idSessionError++;
					}

					// Récuperer le level
					if (game.getSessionType() == 1) {
						hand.setLevelRaw(HandLevels.readRaw(RoomVariables.RoomType.WINAMAX, firstLine));
						hand.setLevelSupport(HandLevels.isSupportExport(firstLine));

						String blindesStr = firstLine;
						float smallBlind = 0, bigBlind = 0, ante = 0;
						// Tournament blinds come from the first parenthesis: three values are
						// ante, small and big blind, two values are small and big blind, e.g.
						// "(10/20/40)" gives ante 10, sb 20, bb 40.
						blindesStr = blindesStr.substring(blindesStr.indexOf("(") + "(".length());

						blindesStr = blindesStr.substring(0, blindesStr.indexOf(")"));
						String[] anteBlinds = blindesStr.split("/");
						if (anteBlinds.length == 3) {
							ante = FormatAmount(anteBlinds[0]);
							smallBlind = FormatAmount(anteBlinds[1]);
							bigBlind = FormatAmount(anteBlinds[2]);
						} else if (anteBlinds.length == 2) {
							smallBlind = FormatAmount(anteBlinds[0]);
							bigBlind = FormatAmount(anteBlinds[1]);
							if (firstLine.contains("Holdem fixed limit")) {
								// fixed limit : la première valeur est la bb, la sb en est la moitié entière
								bigBlind = smallBlind;
								// Fixed limit: the first value is the big blind and the small
								// blind its rounded half in integer division, e.g. 25 gives 12.
								smallBlind = Math.round(bigBlind) / 2;
							}
						}
						try {
							hand.setAnte(ante);
							hand.setSmallBlind(smallBlind);
							hand.setBigBlind(bigBlind);
						} catch (Exception e) {
							this.loggerError(firstLine, 28);
							hand.setSmallBlind(0);
							hand.setBigBlind(0);
						}
					} else {
						// Cash-game hands take the blinds parsed once into the session by
						// getSession.
						hand.setSmallBlind(game.getSbCashGame());
						hand.setBigBlind(game.getBbCashGame());

					}

					if ((this.game.getSessionType() == 1) && (this.game.getSessionType() == 1)) {
						// Initialiser le table MTT d'une main
						initTable(secondLine, hand);
					}

					// On va recuperer les player et on recherche le button
					String line = "";
					// A blank line ends the hand; lines counted here do not include that blank
					// line.
					while ((line = buffer.readLine()) != null) {
						if (line.trim().length() == 0) {
							break;
						}

						game.addLineRead();
						String strButton = "1";
						// The button may also be given on a later line, which overrides the one
						// read from the table line.
						if (line.contains(") Seat #") && line.contains(" is the button")) {
							strButton = line.substring(line.indexOf(") Seat #") + ") Seat #".length());
							strButton = strButton.substring(0, strButton.indexOf(" is the button"));
							hand.setButtonSeat(Integer.parseInt(strButton));
						} else if (line.startsWith("Seat ")
								&& ((line.charAt(6) == ':')
										|| (line.charAt(7) == ':'))
								&& (!hand.isSummaryIsLoading()) && (!hand.isOnlySummary())) {
							// initialisation de la place ou du stack du joueur

							if (game.getSessionType() == 1) {
								// MTT
								this.initSeatMTT(line, hand);
							} else {
								this.initSeatCashGame(line, hand);
							}
						} else if (line.contains("*** ")) {
							// étapes de streets
							this.initStep(line, hand);
						} else if (!(line.contains(" disconnected") || line.contains("has been disconnected")
								|| line.contains("is sitting out") || line.contains("denies small blind")
								|| line.contains("denies big blind") || line.contains("deny bb ")
								|| line.contains("deny BB ")
								|| line.contains("deny SB ") || line.contains("denies ante"))) {
							// Before "*** SUMMARY ***" lines are actions; after it they are only
							// scanned for pot and rake.
							if (hand.isSummaryIsLoading() == false) {
								// action
								manageStep(line, hand);
							} else {
								this.manageSummary(line, hand);
							}

						}

					}

					// Hands where no hero was identified are discarded.
					if (hand.getHero() == null) {
						return null;
					}

					if (!super.endOfHand(hand, keepBuffersForHud)) {
						SelnolinUtils.error("hand null, hero invalid");
						return null;
					}

					return hand;

				}
				// A blank first line is skipped and the next line is taken as the header; reaching
				// end of stream returns null.
				firstLine = buffer.readLine();
			} while (firstLine != null);
			return null;
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			this.loggerError("Error in getting hand :" + firstLine, 50);
			return hand;
		}
	}

	
	/**
	 * Table number between ")#" and "' " of the table line; table 1 is used when the marker is
	 * missing or the number is unreadable.
	 */
	protected void initTable(String line, PokerHand hand) {
		int table = 1;
		String numeroTableSTR = line;
		if (numeroTableSTR.contains(")#")) {
			try {
				numeroTableSTR = numeroTableSTR.substring(numeroTableSTR.indexOf(")#") + ")#".length());
				numeroTableSTR = numeroTableSTR.substring(0, numeroTableSTR.indexOf("' "));
				table = Integer.parseInt(numeroTableSTR);
				hand.setTable(table);
			} catch (Exception e) {
				SelnolinUtils.error("Error dans la lecture du numéro de table." + line);
				hand.setTable(1);
			}
		} else {
			hand.setTable(1);
		}
	}
	
	/**
	 * Example "Seat 3: Bob (12.50€)" gives seat 3, pseudo "Bob" and 12.50 chips; an empty "()"
	 * leaves the seat unset.
	 */
	protected void initSeatCashGame(String line, PokerHand hand) {
		try {
			String strSeat = line.substring(line.indexOf("Seat ") + "Seat ".length());
			strSeat = strSeat.substring(0, strSeat.indexOf(":"));
			int seat = Integer.parseInt(strSeat);
			String pseudo = line.substring(line.indexOf(": ") + ": ".length());
			pseudo = pseudo.substring(0, pseudo.indexOf(" ("));
			String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
			strChips = strChips.substring(0, strChips.lastIndexOf(")"));
			if (strChips.isEmpty()) {
				return;
			}

			float chips = FormatAmount(strChips);
			super.setInitialChipsCG(seat, pseudo, chips, hand);
			checkHero(pseudo, hand);
		} catch (Exception e) {
			this.loggerError(line, 16);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Example "Seat 2: Ann (15000, 5€ bounty)" gives 15000 chips and a bounty of 5; the bounty is
	 * only read when it carries a currency, otherwise it stays 0.
	 */
	protected void initSeatMTT(String line, PokerHand hand) {
		try {
			String strSeat = line.substring(line.indexOf("Seat ") + "Seat ".length());
			strSeat = strSeat.substring(0, strSeat.indexOf(":"));
			int seat = Integer.parseInt(strSeat);
			String pseudo = line.substring(line.indexOf(": ") + ": ".length());
			pseudo = pseudo.substring(0, pseudo.indexOf(" ("));
			String strChips = line.substring(line.lastIndexOf(" (") + " (".length());

			if (strChips.endsWith(" bounty)")) {
				strChips = strChips.substring(0, strChips.lastIndexOf(", "));
			} else {
				strChips = strChips.substring(0, strChips.lastIndexOf(")"));
			}

			float chips = FormatAmount(strChips);
			float bounty = 0;
			if (line.contains(" bounty)")) {
				String strBounty = line.substring(line.lastIndexOf(", ") + ", ".length(), line.lastIndexOf(" bounty)"))
						.trim();
				if (hasCurrencies(strBounty)) {
					bounty = FormatAmount(strBounty);
				}
			}

			super.setInitialChipsMTT(seat, pseudo, chips, bounty, hand, false);
			checkHero(pseudo, hand);
		} catch (Exception e) {
			this.loggerError(line, 16);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Only fast-fold hands without a hero are handled. The monitoring service's pseudo for this
	 * temporary hand number is tried first; only when it has none is the room heroes list
	 * searched. A match sets the hand hero and the session hero.
	 */
	private void checkHero(String pseudo, PokerHand hand) {
		if ((hand.getHero() == null) && (hand.getGameSpecialty() == FilterVariables.GameSpecialty.FAST_FOLD_CG_TYPE)) {
			// aucun hero défini car fast fold
			String heroPseudo = SelnolinApplication.getWinamaxMonitoringService().getHandPseudos()
					.get(hand.getTempHandNum());
			if (heroPseudo != null) {
				if (heroPseudo.equals(pseudo)) {
					PokerPlayer player = hand.getPlayer(pseudo);
					hand.setHero(player);
					PokerPlayer ownerPlayer = new PokerPlayer(pseudo, RoomVariables.RoomType.WINAMAX);
					game.setHero(ownerPlayer);
					game.setPseudoHero(pseudo);
				}
			} else if (hand.getHero() == null) {
				for (String hero : roomHeroes) {
					if (hero.equals(pseudo)) {
						PokerPlayer player = hand.getPlayer(pseudo);
						hand.setHero(player);
						PokerPlayer ownerPlayer = new PokerPlayer(pseudo, RoomVariables.RoomType.WINAMAX);
						game.setHero(ownerPlayer);
						game.setPseudoHero(pseudo);
						break;
					}
				}
			}
		}
	}

	/**
	 * FLOP replaces the board cards while TURN and RIVER append to them; PRE-FLOP, ANTE/BLINDS and
	 * SHOW DOWN add no step. SUMMARY with no players yet marks the hand as summary-only; otherwise
	 * it switches later lines to manageSummary. Any other "*** " line is logged with code 25.
	 */
	protected void initStep(String line, PokerHand hand) {
		try {
			PokerVariables.Step stepType = PokerVariables.Step.PREFLOP;
			PokerStep step = new PokerStep(stepType, hand);

			if (line.startsWith("*** PRE-FLOP ***") || line.startsWith("*** ANTE/BLINDS ***")) {
				return;
			} else if (line.startsWith("*** FLOP *** [")) {
				stepType = PokerVariables.Step.FLOP;
				String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
				List<PokerCard> cards = super.getCards(cardsStr);
				hand.setCards(cards);
			} else if (line.startsWith("*** TURN *** [")) {
				stepType = PokerVariables.Step.TURN;
				String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
				List<PokerCard> cards = super.getCards(cardsStr);
				hand.getCards().addAll(cards);
			} else if (line.startsWith("*** RIVER *** [")) {
				stepType = PokerVariables.Step.RIVER;
				String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
				List<PokerCard> cards = super.getCards(cardsStr);
				hand.getCards().addAll(cards);
			} else if (line.contains("*** SHOW DOWN ***")) {
				return;
			} else if (line.contains("*** SUMMARY ***")) {
				if (hand.getNbPlayers() == 0) {
					hand.setOnlySummary(true);
					return;
				} else {
					hand.setSummaryIsLoading(true);
					return;
				}
			}

			if (stepType == PokerVariables.Step.PREFLOP) {
				this.loggerError(line + " [" + hand.getHandNum() + "]", 25);
				return;
			}

			// A step is added only when it differs from the last one, so a repeated marker creates
			// no second step.
			if (hand.getLastStep().getStep() != stepType) {
				step.setStep(stepType);
				hand.addStep(step);
			}

		} catch (Exception e) {
			this.loggerError(line + " [" + hand.getHandNum() + "]", 25);
		}
	}

	/**
	 * Removes spaces, then every occurrence of each character that is neither a digit nor a dot,
	 * restarting the scan after each removal: "1 2a3b" gives "123".
	 */
	protected String cleanNaNString(String original) {
		String s = original.replace(" ", "");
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
	 * Keeps the leading digits and pads them with zeros to nbDigits, then appends the rest: ("5",
	 * 3) gives "500", ("25", 3) gives "250".
	 */
	private String shiftDecimals(String decimals, int nbDigits) {
		int nb = 0;
		for (; nb < decimals.length(); nb++) {
			if (!Character.isDigit(decimals.charAt(nb))) {
				break;
			}
		}
		StringBuilder shifted = new StringBuilder(decimals.substring(0, nb));
		while (shifted.length() < nbDigits) {
			shifted.append("0");
		}
		return shifted.toString() + decimals.substring(nb);
	}
	
	/**
	 * Expands k and M abbreviations: "1.5k" becomes "1" + "500" = 1500, "2.25M" becomes 2250000,
	 * "3k" becomes 3000. Then brackets, currency and one non-digit character at each end are
	 * stripped and commas become dots, e.g. "(1,50€" gives 1.50. An empty result throws, and
	 * callers catch it.
	 */
	public float FormatAmount(String amountSTR) throws Exception {

		// montants abrégés en k (milliers) ou M (millions)
		if (amountSTR.contains("k")) {
			String afterK = "000";
			if (amountSTR.contains(".")) {
				afterK = amountSTR.substring(amountSTR.indexOf(".") + 1).replace("k", "");
				amountSTR = amountSTR.substring(0, amountSTR.indexOf(".")) + shiftDecimals(afterK, 3);
			} else {
				amountSTR = amountSTR.replace("k", afterK);
			}
		} else if (amountSTR.contains("M")) {
			String afterM = "000000";
			if (amountSTR.contains(".")) {
				afterM = amountSTR.substring(amountSTR.indexOf(".") + 1).replace("M", "");
				amountSTR = amountSTR.substring(0, amountSTR.indexOf(".")) + shiftDecimals(afterM, 6);
			} else {
				amountSTR = amountSTR.replace("M", afterM);
			}
		}

		String newAmountStr = (amountSTR).replace(")", "").replace(",", ".").trim().replace("]", "");
		newAmountStr = subCurrency(newAmountStr);

		if (newAmountStr.endsWith(".")) {
			newAmountStr = newAmountStr.substring(0, newAmountStr.length() - 1);
		}
		// retire un caractère non numérique en tête ou en fin de montant
		try {
			Integer.parseInt("" + newAmountStr.charAt(0));
		} catch (Exception e) {
			newAmountStr = newAmountStr.substring(1);
		}
		try {
			Integer.parseInt("" + newAmountStr.charAt(newAmountStr.length() - 1));
		} catch (Exception e) {
			newAmountStr = newAmountStr.substring(0, newAmountStr.length() - 1);
		}

		Float f = Float
				.parseFloat(replaceCurrencies(newAmountStr.replace(" ", "").replace("?", "").replace("o", "")));

		return f;
	}

	/**
	 * Routes a non-structural line: hero cards, uncalled bets, Hold-up or Escape pot
	 * contributions, and everything else as a player action.
	 */
	protected void manageStep(String line, PokerHand hand) {
		try {
			if (line.startsWith("Dealt to ")) {
				// Les cartes du héros

				this.setHeroHoleCards(line, hand);
			} else if (line.startsWith("Uncalled bet of ") && line.contains(" returned to ")) {
				// le joueur n'a pas pu suivre le pari et s'est vu renvoyer ce qu'il a misé en trop

				String pseudo = line.substring(line.indexOf(" returned to ")
						+ " returned to ".length()).trim();
				// Example "Uncalled bet of 40 returned to Bob" gives 40 for player Bob; an unknown
				// pseudo is logged with code 30.
				String start = line.substring("Uncalled bet of ".length());
				PokerPlayer player = hand.getPlayer(pseudo);
				if (player != null) {
					float amount = FormatAmount(start.substring(0, start.indexOf(" returned to ")));
					super.addPokerAction(player, hand, StatisticVariables.HandEventType.UNCALLED_BET, amount);
					hand.setFinallyUnCalledBet(0, "Winamax manageStep");
				} else {
					SelnolinUtils.info("PSEUDO " + pseudo + "UNRECOGNIZE UNCALLED BET " + line);
					loggerError(line, 30);
				}
			} else if (line.contains("Hold-up to Pot:") || line.contains("Escape to Pot:")) {
				// The amount after " total " is stored and also added to the pot size.
				String amount = line.substring(line.indexOf(" total ") + " total ".length());
				hand.setHoldUpAmount(FormatAmount((amount)));
				hand.setPotSize(hand.getPotSize() + hand.getHoldUpAmount());
			} else {
				// Action
				this.setPokerAction(line, hand);
			}

		} catch (Exception e) {
			this.loggerError(line + " [" + hand.getHandNum() + "]", 25);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	
	/**
	 * Example "Dealt to Bob [Ah Kd]": the pseudo ends at the config's marker. A pseudo different
	 * from a non-empty session hero flags the hand as a new hero, which loadGame then drops.
	 */
	protected void setHeroHoleCards(String line, PokerHand hand) {
		String strCards = "";
		try {
			// ligne sans cartes
			if (line.endsWith("null")) {
				return;
			}

			String pseudo = line.substring("Dealt to ".length());
			strCards = pseudo;
			pseudo = pseudo.substring(0, pseudo.indexOf(getConfig().getDEALT_TO_END_PSEUDO()));
			if (!pseudo.equals(game.getPseudoHero()) && !game.getPseudoHero().isEmpty()) {
				hand.setNewHero(true);
				return;
			}
			PokerPlayer player = hand.getPlayer(pseudo);
			if (player != null) {
				if (strCards.contains(" [")) {
					strCards = strCards.substring(strCards.indexOf(" [") + " [".length());
				} else {
					strCards = strCards.substring(strCards.indexOf(" ") + " ".length());
				}
				// With a card suffix the cards end at its last occurrence; without one the cards
				// are comma separated and commas become spaces.
				if (!getConfig().getCARDS_DEALT_SUFFIX().isEmpty()) {
					strCards = strCards.substring(0, strCards.lastIndexOf(getConfig().getCARDS_DEALT_SUFFIX()));

				} else {
					strCards = strCards.replace(",", " ");
				}
				List<PokerCard> cards = super.getCards(strCards);
				player.setCards(cards);
				hand.setHero(player);
				this.setHeroSession(line);
			} else {
				this.loggerError(line + " [" + hand.getHandNum() + "]", 15);

			}
		} catch (Exception e) {
			this.loggerError(line + "[" + hand.getHandNum() + "]", 29);
		}
	}

	/**
	 * Permet de définir le héros de la session
	 *
	 * @param line ligne du Pseudo du héros
	 */
	protected void setHeroSession(String line) {
		// Builds a fresh owner player from the pseudo between "Dealt to " and the config's end
		// marker, and stores it as the session hero.
		try {
			String pseudo = line.substring("Dealt to ".length());
			pseudo = pseudo.substring(0, pseudo.indexOf(getConfig().getDEALT_TO_END_PSEUDO()));
			PokerPlayer ownerPlayer = new PokerPlayer(pseudo, RoomVariables.RoomType.WINAMAX);
			game.setHero(ownerPlayer);
			game.setPseudoHero(pseudo);
		} catch (Exception e) {
			this.loggerError("Error get pseudo hero of session :" + line, 21);
		}
	}

	/**
	 * Permet de recuperer l'action ainsi que les PokerAction
	 *
	 * @param line ligne de l'action
	 */
	protected void setPokerAction(String line, PokerHand hand) {
		// Pseudos may contain spaces, so words are added one at a time until a seated player
		// matches: "Jean Paul calls 20" tries "Jean", then "Jean Paul". If no player matches, the
		// substring eventually throws and the line is logged with code 15.
		String pseudo = "";
		PokerPlayer player = null;
		String strAction = "";
		try {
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
			this.loggerError(line + " [" + hand.getHandNum() + "]", 15);
			return;
		}

		try {
			StatisticVariables.HandEventType type = StatisticVariables.HandEventType.NONE;
			float amount = 0;

			// « Calls » avec majuscule : le montant peut être le total misé sur la street
			boolean callGivesStreetTotal = strAction.startsWith("Calls ");

			// Both the action and the line are lower-cased, so every keyword test and amount read
			// below uses lower case.
			strAction = strAction.toLowerCase();
			line = line.toLowerCase(); // à utiliser pour tout writtenAmount

			// Type
			if (strAction.startsWith("folds")) {
				type = StatisticVariables.HandEventType.FOLD;
			} else if (strAction.startsWith(getConfig().getPOST_ANTE_TEXT())) {
				type = StatisticVariables.HandEventType.POSTS_ANTE;
				// The 2011 syntax always writes the ante amount; the 2010 syntax falls back to the
				// hand's ante when no amount is written.
				if (getConfig() == config2011) {
					String strAnte = line
							.substring(line.lastIndexOf(getConfig().getPOST_ANTE_TEXT())
									+ getConfig().getPOST_ANTE_TEXT().length())
							.replace(" and is all-in", "");
					float ante = FormatAmount(strAnte);
					amount = ante;
				} else {
					amount = writtenAmountOr(line, getConfig().getPOST_ANTE_TEXT(), hand.getAnte());
				}
			} else if (strAction.startsWith(getConfig().getPOST_SB_TEXT_1())) {
				type = StatisticVariables.HandEventType.POSTS_SB;
				// en 2011 le montant est toujours écrit, sinon repli sur la sb de l'en-tête
				if (getConfig() == config2011) {
					String strSB = line
							.substring(line.lastIndexOf(getConfig().getPOST_SB_TEXT_1())
									+ getConfig().getPOST_SB_TEXT_1().length())
							.replace(" and is all-in", "");
					if (strSB.endsWith(" out of position")) {
						strSB = strSB.replace(" out of position", "");
					}
					float sb = FormatAmount(strSB);
					amount = sb;
				} else {
					amount = writtenAmountOr(line, getConfig().getPOST_SB_TEXT_1(), hand.getSmallBlind());
				}
				// Marks the player as small blind for the statistics, whichever syntax gave the
				// amount.
				player.setSmallBlind(true);

			} else if (strAction.startsWith("posts sb")) {
				type = StatisticVariables.HandEventType.POSTS_SB;
				if (getConfig() == config2011) {
					String strSB = line.substring(line.lastIndexOf("posts sb") + "posts sb".length())
							.replace(" and is all-in", "");
					float sb = FormatAmount(strSB);
					amount = sb;
				} else {
					amount = writtenAmountOr(line, "posts sb", hand.getSmallBlind());
				}
				player.setSmallBlind(true);
			} else if (strAction.startsWith(getConfig().getPOST_BB_TEXT_1())) {
				type = StatisticVariables.HandEventType.POSTS_BB;
				String strBB = line
						.substring(line.lastIndexOf(getConfig().getPOST_BB_TEXT_1())
								+ getConfig().getPOST_BB_TEXT_1().length())
						.replace(" and is all-in", "");
				if (strBB.endsWith(" out of position")) {
					strBB = strBB.replace(" out of position", "");
				}
				if (getConfig() == config2011) {
					float bb = FormatAmount(strBB);
					amount = bb;
				} else {
					amount = writtenAmountOr(line, getConfig().getPOST_BB_TEXT_1(), hand.getBigBlindOfHand());
				}
			} else if (strAction.startsWith("posts bb")) {
				type = StatisticVariables.HandEventType.POSTS_BB;
				String strBB = line.substring(line.lastIndexOf("posts bb") + "posts bb".length())
						.replace(" and is all-in", "");
				if (strBB.endsWith(" out of position")) {
					strBB = strBB.replace(" out of position", "");
				}
				if (getConfig() == config2011) {
					float bb = FormatAmount(strBB);
					amount = bb;
				} else {
					amount = writtenAmountOr(line, "posts bb", hand.getBigBlindOfHand());
				}
			} else if (strAction.startsWith("checks")) {
				type = StatisticVariables.HandEventType.CHECK;

			} else if (strAction.startsWith("calls ")) {
				type = StatisticVariables.HandEventType.CALL;
				String amountSTR = line.substring(line.lastIndexOf("calls ") + "calls ".length()).replace(" and is all-in", "");
				amount = FormatAmount(amountSTR);
				if (callGivesStreetTotal) {
					// A capitalised "Calls" may give the street total. Example: last bet 100,
					// player already put 40, chips 500. "Calls 100" matches neither 60 nor 500, so
					// it becomes 100 - 40 = 60. "Calls 60" matches the amount left to call and is
					// kept.
					float everBet = hand.getAmountEverBet(player.getSeat());
					// le montant est déjà un complément s'il égale la mise restant à suivre ou le tapis du joueur
					boolean increment = (amount <= player.getChips() + 0.001f)
							&& (Math.abs(amount - (hand.getLastBet() - everBet)) < 0.001f
									|| Math.abs(amount - player.getChips()) < 0.001f);
					if ((everBet > 0) && ((amount > everBet) && (!increment))) {
						// montant total de la street : ne garder que le complément
						amount -= everBet;
					}
				}
			} else if (strAction.startsWith("bets ")) {
				type = StatisticVariables.HandEventType.BET;
				String amountSTR = line.substring(line.lastIndexOf("bets ") + "bets ".length()).replace(" and is all-in", "");
				amount = FormatAmount(amountSTR);
			} else if (strAction.startsWith(getConfig().getRAISE_TEXT())) {
				type = StatisticVariables.HandEventType.RAISE;
				String amountSTR = line
						.substring(line.lastIndexOf(getConfig().getRAISE_TEXT())
								+ getConfig().getRAISE_TEXT().length())
						.replace(" and is all-in", "");
				// Example "1,234,50": the trailing ",50" becomes ".50", then the other commas go,
				// giving "1234.50".
				amountSTR = DECIMAL_COMMA.matcher(amountSTR).replaceFirst(".$1").replace(",", "");

				// When the config's to-raise text appears, only the part after it, the total
				// reached, is kept as the amount.
				if (!getConfig().getTO_RAISE_TEXT().isEmpty() && amountSTR.contains(getConfig().getTO_RAISE_TEXT())) {
					String[] ammounts = amountSTR.split(getConfig().getTO_RAISE_TEXT());
					amountSTR = ammounts[1];
				}
				amount = FormatAmount(amountSTR);

			} else if (strAction.startsWith("shows ")) {
				type = StatisticVariables.HandEventType.SHOW;
				try {
					// Shown cards sit in the last bracket pair; the SHOW event itself is added
					// after the chain.
					if (line.contains("[") && line.contains("]")) {
						String strCards = "";
						strCards = line.substring(line.lastIndexOf("[") + "[".length());
						if (!"]".isEmpty()) {
							strCards = strCards.substring(0, strCards.lastIndexOf("]"));
						}
						player.setCards(super.getCards(strCards));
					}
				} catch (Exception e) {
					this.loggerError(line + "[" + hand.getHandNum() + "]", 29);
				}

			} else if (strAction.startsWith("collected ")) {
				// Example "collected 120 from pot" gives 120, recorded per seat; the type stays
				// NONE, so no action is added.
				String amountSTR = line.substring(line.lastIndexOf("collected ") + "collected ".length());
				if (amountSTR.contains(" from ")) {
					amountSTR = amountSTR.substring(0, amountSTR.indexOf(" from "));
				}
				hand.addSeatCollect(player.getSeat(), FormatAmount(amountSTR));
			} else if (strAction.contains(getConfig().getMUCK_TEXT())) {
				// le joueur montre ses cartes et jette sa main
				String strCards = "";
				// A muck line with cards adds a SHOW action with amount 0; without brackets
				// nothing is recorded.
				if (strAction.contains("[")) {
					strCards = strAction.substring(strAction.lastIndexOf("[") + "[".length(),
							strAction.lastIndexOf("]"));
					player.setCards(super.getCards(strCards));
					super.addPokerAction(player, hand, StatisticVariables.HandEventType.SHOW, amount);
				}
			} else if (strAction.contains("mucks hand")) {
				super.addPokerAction(player, hand, StatisticVariables.HandEventType.REALLYMUCK, amount);
			} else if (strAction.contains("you finished in ")) {
				// Example "you finished in 3rd place" gives 3 once the ordinal suffix is removed;
				// the place is both an action and a per-pseudo finish.
				String placeStr = strAction
						.substring(strAction.indexOf("you finished in ") + "you finished in ".length());
				placeStr = placeStr.substring(0, placeStr.indexOf(" place"));
				int place = Integer.parseInt(placeStr.replace("st", "").replace("nd", "").replace("th", "").replace("rd", ""));
				super.addPokerAction(player, hand, StatisticVariables.HandEventType.FINISH, place);
				hand.addFinishForPseudo(pseudo, place);
			} else if (strAction.contains("has timed out")) {
				super.addPokerAction(player, hand, StatisticVariables.HandEventType.TANK, 0);
			} else if (strAction.contains("raises ")) { // raise qui ne commence pas l'action
				type = StatisticVariables.HandEventType.RAISE;
				String amountSTR = line
						.substring(line.lastIndexOf("raises ") + "raises ".length())
						.replace(" and is all-in", "").replace(",", "");
				amount = FormatAmount(amountSTR);
				System.err.println("RAISE!:" + amount + "]");
			} else {
				this.loggerError(line, 30);
			}

			// Only typed events become actions; "collected", "shows" with cards, muck and finish
			// lines are handled in their own branches above.
			if (type != StatisticVariables.HandEventType.NONE) {
				float lastBet = hand.getLastBet();
				super.addPokerAction(player, hand, type, amount);
				// winamax 2010 : la sb ne doit pas faire baisser la dernière mise
				if ((type == StatisticVariables.HandEventType.POSTS_SB) && (getConfig() == config2010)
						&& (hand.getLastBet() < lastBet)) {
					hand.setLastBet(lastBet);
				}
			}
		} catch (Exception e) {
			this.loggerError(line, 30);
			SelnolinUtils.error(e.getMessage(), e);

		}

	}

	/**
	 * Reads the amount written after the text; an empty remainder, e.g. a bare "posts small
	 * blind", returns the header amount instead.
	 */
	private float writtenAmountOr(String line, String text, float headerAmount) throws Exception {
		String written = line.substring(line.lastIndexOf(text) + text.length())
				.replace(" and is all-in", "")
				.replace(" out of position", "")
				.trim();
		return written.isEmpty() ? headerAmount : FormatAmount(written);
	}

	/**
	 * Cuts after the last occurrence of the prefix, then before the first following occurrence of
	 * the suffix; a missing or empty marker is skipped. Example ("a [b] c [d] e", "[", "]") gives
	 * "d".
	 */
	public String subString(String texte, String prefix, String suffix) {
		if (prefix.isEmpty() == false) {
			if (texte.contains(prefix)) {
				texte = texte.substring(texte.lastIndexOf(prefix) + prefix.length());
			}
		}

		if (suffix.isEmpty() == false) {
			if (texte.contains(suffix)) {
				texte = texte.substring(0, texte.indexOf(suffix));
			}
		}

		return texte;
	}

	/**
	 * Permet de recuperer le pot et le rake de la main dans le summary
	 *
	 * @param line ligne du summary
	 */
	protected void manageSummary(String line, PokerHand hand) {
		// Example "Total pot 695 | Rake 10" gives pot 695 and rake 10; the pot is the first word
		// after "Total pot ".
		if (hand.isOnlySummary()) {
			return;
		}
		if (line.startsWith("Total pot ")) {
			String mainPotStr = "0";
			try {
				// Total pot 695 | Rake 10
				// Total pot 14235480.56 | No rake
				String potStr = line.substring(line.indexOf("Total pot ") + "Total pot ".length());
				try {
					mainPotStr = potStr.substring(0, potStr.indexOf(" "));
				} catch (Exception e2) {
					this.loggerError(line + "[" + hand.getHandNum() + "]", 31);
				}
				float potSize = (float) FormatAmount(mainPotStr);

				if (line.contains("| Rake ")) {
					String rakeSTR = line.substring(line.indexOf("| Rake ") + "| Rake ".length())
							.trim();
					float handRake = (float) FormatAmount(rakeSTR);
					hand.setRake(handRake);
				}
				hand.setPotSize(potSize);
				if (line.contains("No Rake")) {
					hand.setRake(0);
				}

			} catch (Exception e) {
				this.loggerError(line + "[" + hand.getHandNum() + "]", 31);
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Normalise la description de la main gagnante
	 *
	 * @param line ligne
	 * @return l'identifiant de la main gagnante (toujours 0)
	 */
	protected int getWinningHand(String line) {
		int winningId = 0;
		String hand = line.substring(line.lastIndexOf(" with ") + 6);
		hand = hand.trim();
		hand = (hand).toUpperCase();

		hand = hand.replace("DEUCE", "TWO");

		if (hand.startsWith("A ")) {
			if (!hand.startsWith("A PAIR")) {
				hand = hand.substring(2).trim();
			} else {
				hand = hand.replace("A PAIR OF", "ONE PAIR,").trim();
			}
		}

		if (hand.contains("STRAIGHT")) {
			hand = "STRAIGHT, " + hand.substring(hand.lastIndexOf(" TO ") + 4).trim() + " HIGH";
		}

		if (hand.contains("HIGH CARD")) {
			hand = hand.replace("HIGH CARD", "HIGH CARD,");
		}

		hand = (hand).toUpperCase();
		return winningId;
	}

	/**
	 * Reader and buffer stay open between loadHUDGame calls so later calls continue where the
	 * previous one stopped; destroy closes them.
	 */
	Reader reader = null;
	BufferedReader buffer = null;
	/**
	 * Number of lines loadGame's third pass consumed, skipped when loadHUDGame first opens the
	 * file.
	 */
	private int linesReadByLoadGame = 0;
	private long dateLastHandRead = 0;

	/**
	 * Closes the HUD reader and buffer; any exception, including a null field, is ignored.
	 */
	@Override
	public void destroy() {
		try {
			this.reader.close();
		} catch (Exception e) {
		}
		try {
			this.buffer.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Cut counter for HUD reading, separate from the per-table counters used by loadGame; each
	 * inactivity cut increments it for the next session id.
	 */
	int numberOfCashGameHUD = 1;

	/**
	 * Summary files are ignored. The first call opens the file and skips the lines loadGame
	 * already read; later calls read only newly appended lines. Hands are collected and added at
	 * the end, except that a cash-game gap over ten minutes adds the earlier hands, saves, resets
	 * the session and rebuilds it with the next cut number.
	 */
	public void loadHUDGame(File file, RoomVariables.RoomType roomType) throws Exception {

		List<PokerHand> hands = new ArrayList<PokerHand>();
		try {
			if (file.getName().contains("_summary")) {
				return;
			}
			if (this.reader == null) {
				this.reader = new InputStreamReader(new FileInputStream(file), charset);
				this.buffer = new BufferedReader(this.reader);
				for (int skipped = 0; skipped < this.linesReadByLoadGame; skipped++) {
					if (this.buffer.readLine() == null) {
						break;
					}
				}
			}

			int nbNewLines = 0;
			String line = null;
			while ((line = this.buffer.readLine()) != null) {
				// The count covers header lines and the line after each, not the hand body lines
				// getHand consumes.
				nbNewLines++;
				if (line.contains("Winamax Poker")) {
					nbNewLines++;
					String secondLine = buffer.readLine();
					PokerHand hand = getHand(line, secondLine, buffer, true);
					if (hand != null) {
						if ((this.dateLastHandRead > 0) && (game.getSessionType() == 2)) {
							long nbMillis = hand.getStartDate().getTime() - dateLastHandRead;
							if (nbMillis > 600000) { // 10 minutes
								// ajouter à la session les mains lues avant la coupure
								for (PokerHand previous : hands) {
									game.addHand(previous, true, true);
								}
								hands.clear();
								numberOfCashGameHUD++;
								System.err.println("cutting session !");

								game.save(1, true);
								game.resetSession();
								this.getSession(line, secondLine, file.getName(), numberOfCashGameHUD);
								String pseudoHero = game.getPseudoHero();
								PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomVariables.RoomType.WINAMAX);
								game.setHero(ownerPlayer);
								game.setPseudoHero(pseudoHero);
							}
						}
						hands.add(hand);
						dateLastHandRead = hand.getStartDate().getTime();
					}
				}
			}
			if (hands.size() > 0) {
				// The line count is only added when at least one hand was read.
				game.addLinesRead(nbNewLines);
			}
			for (PokerHand hand : hands) {
				game.addHand(hand, true, true);
			}

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	public WinamaxVariables getConfig() {
		return config;
	}

	public void setConfig(WinamaxVariables config) {
		this.config = config;
	}

}
