/*
 * Parses Unibet text exports into the shared PokerGame. The static helpers cut an export that
 * holds many games into one file per tournament or cash table. loadGame then sends each file
 * either to loadSummary or to the inherited loadHands pass. For hands, getSession fills the
 * session fields from the first hand, and getHand reads the header blinds and then walks each
 * line: street markers go to initStep, and seat, button, hole-card and action lines are parsed in
 * turn. A summary creates no hands; it writes its results onto the hero's tournament with the same
 * id, so that tournament's hands must be imported first.
 */
package com.selnolin.x3.server.game.relaxgaming;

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
import com.selnolin.x3.server.game.GameLoadingThread;
import com.selnolin.x3.server.game.common.TextHandsImport;
import com.selnolin.x3.server.game.relaxgaming.common.RelaxGamingVariables;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads Unibet hand histories and tournament summaries. A hand starts with a "Hand #" header and
 * ends at a blank line:
 * <pre>
 * Unibet Hand #5001, Tournament #4455, 10+1 No Limit Hold'Em - Level 2 (25/50 ante 5) - 2023/03/05 20:15:32 CET
 * Unibet Hand #2001 - No Limit Hold'Em (5/10) - 2023/03/05 20:15:32 CET
 * Table 'Sunday Special 1' 6-max
 * *** Seated players ***
 * Seat 1: Alice (1500)
 * Seat 2: Bob (1500 - 5 bounty)
 * *** Blinds and button ***
 * Alice has the button
 * Bob: posts small blind 25
 * *** Hole cards ***
 * Dealt to Alice [Ah Kh]
 * *** Preflop ***
 * Alice: raises 100 to 150
 * Carol: raises 1300 to 1450, and is all-in
 * *** Flop *** [2c 7d 9s]
 * *** Showdown ***
 * Carol: shows [Qc Qd]
 * Carol collected 2925 from main pot
 * Bob finished the tournament in 3rd place
 * Uncalled bet returned to Alice: 100
 * *** Summary ***
 * Total pot 2925 | Rake 0
 * </pre>
 * A summary starts with "Unibet Tournament #4455, Sunday Special" and gives "Buy-In: 10+1",
 * "12 players", "Total Prize Pool: 120", "Tournament started ..." and "You finished in 2nd place
 * and won 36". Amounts without a currency sign are play chips. A cash session's id is the number
 * of its first hand; a pause of more than 10 minutes starts a new session.
 */
public class RelaxGamingImport extends TextHandsImport implements RelaxGamingVariables {

	/**
	 * Tells a summary from a hand history, both when an export is cut and when loadGame routes a
	 * file.
	 */
	private static final String SUMMARY_HEADER = "Unibet " + FILTER_ENTETE_SUMMARY;

	public RelaxGamingImport(PokerGame game) {
		super(game, RoomType.RELAXGAMING);
	}

	/**
	 * The number after "Hand #", up to ", " (tournament) or " - " (cash game).
	 */
	public static long getHandNum(String line) {
		// Everything after the first HAND_ID_PREFIX. The number's end is found in this remainder.
		String num = line.substring(line.indexOf(HAND_ID_PREFIX) + HAND_ID_PREFIX.length());
		int mtt = num.indexOf(HAND_ID_SUFFIX_MTT);
		int cash = num.indexOf(HAND_ID_SUFFIX_CASH);
		// Uses whichever suffix comes first, or the whole remainder when neither is found. For the
		// documented tournament header, ", " comes before " - ", so the number is 5001; the cash
		// header has only " - ", so it is 2001.
		int end = mtt == -1 || (cash != -1 && cash < mtt) ? cash : mtt;
		// A number that cannot be parsed throws here; getSession and getHand catch and log it.
		return Long.parseLong((end == -1 ? num : num.substring(0, end)).trim());
	}

	/**
	 * Cuts a hands export into one file per tournament or cash table, in the room's source folder.
	 */
	public static List<File> getTranscriptFilesHands(File export) {
		return splitExport(export, false);
	}

	/**
	 * Cuts a summaries export into one file per tournament, in the room's source folder.
	 */
	public static List<File> getTranscriptFilesSummaries(File export) {
		return splitExport(export, true);
	}

	private static List<File> splitExport(File export, boolean summaries) {
		// The list holds the part files written so far. It stays empty when the export cannot be
		// read.
		List<File> files = new ArrayList<>();
		try {
			List<String> lines = readLines(export);
			Map<String, StringBuilder> games = new LinkedHashMap<>();
			StringBuilder current = null;
			for (int i = 0; i < lines.size(); i++) {
				// Only the BOM is removed here; the line is not trimmed, so the written parts keep
				// the export's own text.
				String line = lines.get(i).replace("\uFEFF", "");
				// A header of the kind being cut starts or resumes a game block. Lines before the
				// first header have no block and are dropped.
				if (summaries ? line.contains(SUMMARY_HEADER) : line.contains(FILTER_HEADER)) {
					String key;
					// Tournaments are grouped by their trimmed id. A cash table is named from the
					// line after the header, and the key is just "Table " when the header is the
					// last line.
					if (line.contains(TOURNAMENT_ID_PREFIX)) {
						key = "Tournament " + between(line, TOURNAMENT_ID_PREFIX, SESSION_ID_TOURNAMENT_SUFFIX).trim();
					} else {
						key = "Table " + (i + 1 < lines.size() ? between(lines.get(i + 1), TABLE_PREFIX, NUM_TABLE_SUFFIX) : "");
					}
					// Characters that are not allowed in file names become underscores, so "A/B"
					// gives "Table A_B". computeIfAbsent puts later hands of the same game into
					// the same builder, and the LinkedHashMap keeps the order in which games were
					// first seen.
					current = games.computeIfAbsent(key.replaceAll("[\\\\/:*?\"<>|]", "_"), k -> new StringBuilder());
				}
				if (current != null) {
					current.append(line).append(System.lineSeparator());
				}
			}
			// The part names end with "(export name).txt", never like an export.
			String exportName = export.getName().substring(0, export.getName().lastIndexOf('.'));
			for (Map.Entry<String, StringBuilder> game : games.entrySet()) {
				// For summaries, the key "Tournament 4455" and the export "hands.txt" give
				// "Summary Tournament 4455 (hands).txt".
				File part = new File(GameLoadingThread.getRelaxGamingFolder(), (summaries ? "Summary " : "") + game.getKey() + " (" + exportName + ").txt");
				// Files.write with no options creates the part or replaces an existing part of the
				// same name.
				Files.write(part.toPath(), game.getValue().toString().getBytes(charset));
				files.add(part);
			}
		} catch (Exception e) {
			// On failure the error is logged and the parts already written are still returned.
			SelnolinUtils.error("unable to cut the Unibet export " + export.getAbsolutePath(), e);
		}
		return files;
	}

	public void loadGame(File file, boolean keepBuffersForHud) throws Exception {
		// The file is registered before parsing, so a file that has no hands is still recorded on
		// the game.
		game.setFileName(file.getAbsolutePath());
		game.getFiles().add(file);
		List<String> lines = readLines(file);
		// Whichever header comes first decides: a summary header sends the file to loadSummary, a
		// hand header to loadHands. A file with neither also goes to loadHands, which finds no
		// hands and returns.
		for (String line : lines) {
			if (line.contains(SUMMARY_HEADER)) {
				loadSummary(lines, keepBuffersForHud);
				game.setSummary(true);
				copySummary(file, game);
				return;
			} else if (line.contains(FILTER_HEADER)) {
				break;
			}
		}
		loadHands(lines, keepBuffersForHud);
	}

	protected boolean isHandHeader(String line) {
		// splitHands calls this on lines without the BOM and trimmed; loadGame and splitExport
		// test the same FILTER_HEADER on the raw lines.
		return line.contains(FILTER_HEADER);
	}

	/**
	 * The text between the first prefix and the next suffix (up to the end without one).
	 */
	private static String between(String text, String prefix, String suffix) {
		// With an empty prefix, indexOf is 0, so the text is kept from its start up to the suffix;
		// getHand uses this to take a stack before its bounty.
		String after = text.substring(text.indexOf(prefix) + prefix.length());
		return after.contains(suffix) ? after.substring(0, after.indexOf(suffix)) : after;
	}

	/**
	 * "10", "€1,000.50" or "2nd" to a number: everything but digits and the point is dropped.
	 */
	private static float amount(String text) {
		// "won 36." gives "36.", and the trailing point is cut to give 36. A text with no digits
		// leaves an empty string, and parseFloat then throws. All digits in the text are joined,
		// so callers pass only the part that holds one number.
		String digits = text.replaceAll("[^0-9.]", "");
		if (digits.endsWith(".")) {
			digits = digits.substring(0, digits.length() - 1);
		}
		return Float.parseFloat(digits);
	}

	private static Currency getCurrency(String text) {
		// The freeroll mark is checked before the currency signs, so it wins over them. Text with
		// none of these marks counts as play money.
		if (text.contains(FREEROLL_TEXT)) {
			return Currency.FREEROLL;
		} else if (text.contains("€")) {
			return Currency.EURO;
		} else if (text.contains("$")) {
			return Currency.DOLLAR;
		} else if (text.contains("£")) {
			return Currency.STERLING;
		} else if (text.contains(BITCOIN_TEXT)) {
			return Currency.CHP;
		}
		return Currency.PLAYMONEY;
	}

	private static GameVariant getVariant(String header) {
		// the longer names first: "Limit Hold'Em" is inside the two others
		if (header.contains(NO_LIMIT_HOLD_EM_TEXT)) {
			// OTHER_VARIANT makes loadHands stop the whole import and makes getHand drop that
			// hand.
			return GameVariant.NO_LIMIT_HOLD_EM;
		} else if (header.contains(POT_LIMIT_HOLD_EM_TEXT)) {
			return GameVariant.POT_LIMIT_HOLD_EM;
		} else if (header.contains(LIMIT_HOLD_EM_TEXT)) {
			return GameVariant.LIMIT_HOLD_EM;
		} else if (header.contains(POT_LIMIT_OMAHA_TEXT)) {
			return GameVariant.POT_LIMIT_OMAHA;
		} else if (header.contains(LIMIT_OMAHA_TEXT)) {
			return GameVariant.LIMIT_OMAHA;
		}
		return GameVariant.OTHER_VARIANT;
	}

	/**
	 * The date after the last "-": "2023/03/05 20:15:32 CET".
	 */
	protected long loadDate(String line) {
		// The +1 skips a separator one character long, and trim removes the space after it. For
		// the documented header this leaves the date, time and zone that end the line.
		return loadDateInMillis(line.substring(line.lastIndexOf(DATE_LAST_PREFIX) + 1).trim(), RoomType.RELAXGAMING, true);
	}

	/**
	 * Session fields from the first hand; the hero is the first player dealt cards in the hands.
	 */
	protected void getSession(List<List<String>> hands) {
		String header = hands.get(0).get(0);
		// The second line of the first hand is the table line. It is empty when the hand has only
		// its header, and then the defaults below apply.
		String table = hands.get(0).size() > 1 ? hands.get(0).get(1) : "";
		game.setRoomType(RoomType.RELAXGAMING);
		try {
			Calendar date = Calendar.getInstance();
			date.setTimeInMillis(loadDate(header));
			// Year and month come from the first hand's date. Calendar.MONTH counts from 0.
			game.setYear(date.get(Calendar.YEAR));
			game.setMonth(date.get(Calendar.MONTH));
			// "Table 'X 1' 6-max" gives 6 seats, 10 without "-max".
			int nbSeats = 10;
			if (table.contains(NB_SEAT_SUFFIX)) {
				String seats = table.substring(0, table.indexOf(NB_SEAT_SUFFIX));
				// "Table 'Sunday Special 1' 6-max" is cut before NB_SEAT_SUFFIX, and the last
				// word, 6, gives the seat count.
				nbSeats = Integer.parseInt(seats.substring(seats.lastIndexOf(" ") + 1));
			}
			game.setNbSeats(nbSeats);
			game.setGameVariant(getVariant(header));
			String tableName = between(table, TABLE_PREFIX, NUM_TABLE_SUFFIX);
			if (header.contains(TOURNAMENT_ID_PREFIX)) {
				// Session type 1 is a tournament and 2 a cash game; loadHands and readHands test
				// these same values.
				game.setSessionType(1);
				game.setTid(Long.parseLong(between(header, TOURNAMENT_ID_PREFIX, SESSION_ID_TOURNAMENT_SUFFIX).trim()));
				// "Tournament #4455, 10+1 No Limit Hold'Em": buy-in and rake after the id
				String buyIn = between(header.substring(header.indexOf(TOURNAMENT_ID_PREFIX)), BUYIN_TOURNAMENT_PREFIX, BUYIN_TOURNAMENT_SUFFIX);
				// The buy-in text is read from the tournament id onward, so a prefix earlier in
				// the header cannot match.
				game.setCurrency(getCurrency(buyIn));
				if (game.getCurrency() == Currency.FREEROLL) {
					game.setBuyInWithRake(0);
				} else {
					// split takes a regular expression, so the separator is escaped. For the
					// documented "10+1", the parts are 10 and 1, giving rake 1 and buy-in with
					// rake 11; with no separator the rake is 0.
					String[] parts = buyIn.split("\\" + SEPARATOR_RAKE_BUYIN);
					float rake = parts.length > 1 ? amount(parts[1]) : 0;
					game.setBuyInWithRake(amount(parts[0]) + rake);
					game.setRake(rake);
				}
				// the table name without its number
				String name = tableName.contains(" ") ? tableName.substring(0, tableName.lastIndexOf(" ")) : tableName;
				// "Sunday Special 1" becomes "Sunday Special", so all tables of one tournament
				// share one name.
				buildNameMTT(false, game, name, RoomType.RELAXGAMING);
			} else {
				game.setSessionType(2);
				// A cash session's id is the number of its first hand: 2001 for the documented
				// cash header.
				game.setTid(getHandNum(header));
				String blinds = between(header, LIMIT_CASHGAME_PREFIX, LIMIT_CASHGAME_SUFFIX);
				game.setCurrency(getCurrency(blinds));
				// For "5/10" the small blind is 5 and the big blind 10. Every hand of the session
				// reuses these values.
				game.setSbCashGame(amount(blinds.split(CASHGAME_SEPARATOR_BLINDS)[0]));
				game.setBbCashGame(amount(blinds.split(CASHGAME_SEPARATOR_BLINDS)[1]));
				game.setTidTemp(tableName);
				buildNameCASH(game, tableName, RoomType.RELAXGAMING);
			}
			// The hero is the player in the first "Dealt to" line of any hand. If there is none,
			// the hero is left as it was.
			for (List<String> hand : hands) {
				for (String line : hand) {
					if (line.startsWith(DEALT_TO_TEXT) && line.contains(DEALT_TO_END_PSEUDO)) {
						// The name runs up to the last DEALT_TO_END_PSEUDO, so "Dealt to Alice [Ah
						// Kh]" gives Alice.
						String pseudo = line.substring(DEALT_TO_TEXT.length(), line.lastIndexOf(DEALT_TO_END_PSEUDO));
						game.setPseudoHero(pseudo);
						game.setHero(new PokerPlayer(pseudo, RoomType.RELAXGAMING));
						return;
					}
				}
			}
		} catch (Exception e) {
			// On a parse failure the fields set so far are kept and the error is logged with code
			// 22; loadHands goes on to its variant check.
			loggerErrorParsingHand(header, 22);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	protected PokerHand getHand(List<String> lines, boolean hud) {
		String header = lines.get(0);
		PokerHand hand = new PokerHand(game);
		// The hand starts with a PREFLOP step, so blinds and preflop actions are recorded before
		// any street marker.
		hand.setNbSeats(game.getNbSeats());
		hand.addStep(new PokerStep(Step.PREFLOP, hand));
		hand.setStartDate(new Timestamp(loadDate(header)));
		hand.setGameVariant(getVariant(header));
		// The date and variant are set before the checks, and a hand of an unsupported game is
		// dropped here.
		if (hand.getGameVariant() == GameVariant.OTHER_VARIANT) {
			return null;
		}
		try {
			hand.setHandNum(getHandNum(header));
			// In tournaments the blinds and ante come from the level in the header, because they
			// change from hand to hand.
			if (game.getSessionType() == 1) {
				// "Level 2 (25/50 ante 5)"
				String blinds = between(header.substring(header.indexOf(LEVEL_PREFIX)), LIMIT_CASHGAME_PREFIX, ")");
				// The search starts at LEVEL_PREFIX, so an earlier bracket is not read. For "25/50
				// ante 5", the ante is 5, and the rest, "25/50 ", gives small blind 25 and big
				// blind 50.
				if (blinds.contains(ANTE_PREFIX)) {
					hand.setAnte(amount(blinds.substring(blinds.indexOf(ANTE_PREFIX))));
					blinds = blinds.substring(0, blinds.indexOf(ANTE_PREFIX));
				}
				hand.setSmallBlind(amount(blinds.split(BLIND_SEPARATOR)[0]));
				hand.setBigBlind(amount(blinds.split(BLIND_SEPARATOR)[1]));
				String table = between(lines.get(1), TABLE_PREFIX, NUM_TABLE_SUFFIX);
				// The table number is the last word of the table name: 1 for 'Sunday Special 1'.
				hand.setTable(Integer.parseInt(table.substring(table.lastIndexOf(" ") + 1)));
			} else {
				hand.setSmallBlind(game.getSbCashGame());
				hand.setBigBlind(game.getBbCashGame());
			}
		} catch (Exception e) {
			// A header that cannot be read drops the whole hand.
			loggerErrorParsingHand(header, 22);
			SelnolinUtils.error(e.getMessage(), e);
			return null;
		}
		// The header was read above, so the loop starts at the second line.
		for (String line : lines.subList(1, lines.size())) {
			try {
				if (line.startsWith(STEP_PREFIX1)) {
					// A cancelled hand is dropped entirely, even after its actions were read.
					if (line.startsWith(CANCELLED_TEXT)) {
						return null;
					}
					initStep(line, hand);
				} else if (hand.isSummaryIsLoading()) {
					// Once the summary section has started, only the total-pot line is read, so
					// the player lines that repeat there add nothing. "Total pot 2925 | Rake 0"
					// gives pot 2925 and rake 0.
					if (line.startsWith(TOTAL_POT_PREFIX)) {
						hand.setPotSize(amount(between(line, TOTAL_POT_PREFIX, TOTAL_POT_SUFFIX1)));
						if (line.contains(RAKE_PREFIX_CG)) {
							hand.setRake(amount(line.substring(line.indexOf(RAKE_PREFIX_CG))));
						}
					}
				} else if (line.startsWith(SEAT_PREFIX) && line.endsWith(CHIPS_SUFFIX) && !line.endsWith(SITTING_OUT)) {
					int seat = Integer.parseInt(between(line, SEAT_PREFIX, SEAT_SUFFIX).trim());
					String pseudo = line.substring(line.indexOf(PSEUDO_PREFIX) + PSEUDO_PREFIX.length(), line.lastIndexOf(PSEUDO_SUFFIX));
					// For "Seat 2: Bob (1500 - 5 bounty)" the seat is 2, the name is Bob, and
					// chips is the text inside the brackets.
					String chips = line.substring(line.lastIndexOf(CHIPS_PREFIX) + CHIPS_PREFIX.length(), line.length() - CHIPS_SUFFIX.length());
					if (game.getSessionType() == 1) {
						// The bounty is read from BOUNTY_PREFIX onward, giving 5. With no bounty,
						// between finds no suffix and the whole chip text is the stack.
						float bounty = chips.endsWith(BOUNTY_SUFFIX) ? amount(chips.substring(chips.indexOf(BOUNTY_PREFIX))) : 0;
						setInitialChipsMTT(seat, pseudo, amount(between(chips, "", BOUNTY_PREFIX)), bounty, hand, false);
					} else {
						setInitialChipsCG(seat, pseudo, amount(chips), hand);
					}
				} else if (line.endsWith(HAS_THE_BUTTON)) {
					// The button line needs the seat lines before it, because the player is looked
					// up among the players already seated.
					hand.setButtonSeat(hand.getPlayer(line.substring(0, line.indexOf(HAS_THE_BUTTON))).getSeat());
				} else if (line.startsWith(DEALT_TO_TEXT)) {
					PokerPlayer player = hand.getPlayer(line.substring(DEALT_TO_TEXT.length(), line.lastIndexOf(DEALT_TO_END_PSEUDO)));
					player.setCards(getCards(line.substring(line.lastIndexOf(CARDS_PREFIX))));
					// The player in the hole-card line becomes this hand's hero.
					hand.setHero(player);
				} else {
					setPokerAction(line, hand);
				}
			} catch (Exception e) {
				// A line that fails is logged with code 30 and skipped, so one bad line does not
				// drop the hand.
				loggerErrorParsingHand(line + " [" + hand.getHandNum() + "]", 30);
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
		// If the hand's hero differs from the game's hero, the game's hero is switched to that
		// player for the following hands.
		if (hand.getHero() != null && !hand.getHero().getPseudo().equals(game.getPseudoHero())) {
			game.setPseudoHero(hand.getHero().getPseudo());
			game.setHero(new PokerPlayer(hand.getHero().getPseudo(), RoomType.RELAXGAMING));
		}
		// The hand is returned only when endOfHand accepts it; otherwise readHands skips it.
		return endOfHand(hand, hud) ? hand : null;
	}

	private void initStep(String line, PokerHand hand) {
		Step step;
		if (line.startsWith(FLOP_TEXT)) {
			step = Step.FLOP;
		} else if (line.startsWith(TURN_TEXT)) {
			step = Step.TURN;
		} else if (line.startsWith(RIVER_TEXT)) {
			step = Step.RIVER;
		} else {
			// Only the summary marker changes state: after it, getHand reads just the total-pot
			// line.
			if (line.startsWith(SUMMARY_TEXT)) {
				hand.setSummaryIsLoading(true);
			}
			// seats, blinds, hole cards, preflop and showdown open no street
			return;
		}
		// Only the last bracket is read, so a turn or river line adds just its new cards. The flop
		// replaces the board; the later streets append to it.
		List<PokerCard> cards = getCards(line.substring(line.lastIndexOf(CARDS_COMMUNITY_PREFIX)));
		if (step == Step.FLOP) {
			hand.setCards(cards);
		} else {
			hand.getCards().addAll(cards);
		}
		// The step is added after the board is updated, so the new street's actions are recorded
		// on the new step.
		hand.addStep(new PokerStep(step, hand));
	}

	private void setPokerAction(String line, PokerHand hand) throws Exception {
		if (line.startsWith(UNCALLED_BET_TEXT)) {
			// "Uncalled bet returned to Alice: 100" gives Alice, from the text up to the last
			// colon, and 100, from the text after it.
			PokerPlayer player = hand.getPlayer(line.substring(UNCALLED_BET_TEXT.length(), line.lastIndexOf(":")));
			addPokerAction(player, hand, HandEventType.UNCALLED_BET, amount(line.substring(line.lastIndexOf(":"))));
			return;
		}
		// lines "Name action" (without a colon) first
		PokerPlayer player = null;
		String action = null;
		for (String text : new String[] { " " + WIN_PREFIX, " " + FINISH_NOPLACE, WIN_TOURNAMENT_PREFIX, " " + WIN_BOUNTY_PREFIX, " " + CHAT_PREFIX,
				REBUY_TEXT, ADDON_TEXT }) {
			// A marker counts only when the text before it is the name of a seated player.
			if (line.contains(text) && hand.getPlayer(line.substring(0, line.indexOf(text))) != null) {
				player = hand.getPlayer(line.substring(0, line.indexOf(text)));
				action = line.substring(line.indexOf(text)).trim();
				break;
			}
		}
		// The colon form: "Bob: posts small blind 25" gives the player Bob and the action "posts
		// small blind 25".
		if (player == null && line.contains(SEAT_SUFFIX)) {
			player = hand.getPlayer(line.substring(0, line.indexOf(SEAT_SUFFIX)));
			action = line.substring(line.indexOf(SEAT_SUFFIX) + SEAT_SUFFIX.length());
		}
		if (player == null) {
			// timeouts, connections, sit in and out, "Dealt in" lines
			return;
		}
		String pseudo = player.getPseudo();
		if (action.startsWith(CHAT_PREFIX)) {
			String tchat = action.substring(CHAT_PREFIX.length());
			// One trailing CHAT_SUFFIX character is removed from the chat text.
			addTchat(player, hand, HandEventType.SAID, tchat.endsWith(CHAT_SUFFIX) ? tchat.substring(0, tchat.length() - 1) : tchat);
		} else if (action.startsWith(FOLD_TEXT)) {
			addPokerAction(player, hand, HandEventType.FOLD, 0);
		} else if (action.startsWith(CHECK_TEXT)) {
			addPokerAction(player, hand, HandEventType.CHECK, 0);
		} else if (action.startsWith(CALL_TEXT)) {
			addPokerAction(player, hand, HandEventType.CALL, amount(action.substring(CALL_TEXT.length())));
		} else if (action.startsWith(BET_TEXT)) {
			addPokerAction(player, hand, HandEventType.BET, amount(action.substring(BET_TEXT.length())));
		} else if (action.startsWith(RAISE_TEXT)) {
			// "raises 100 to 150": the total after " to " (", and is all-in" has no digits)
			addPokerAction(player, hand, HandEventType.RAISE, amount(action.substring(action.indexOf(TO_RAISE_TEXT))));
		} else if (action.startsWith(POST_ANTE_TEXT)) {
			float ante = amount(action.substring(POST_ANTE_TEXT.length()));
			// The hand's ante becomes the largest ante posted. A smaller one leaves the ante from
			// the header in place.
			if (hand.getAnte() < ante) {
				hand.setAnte(ante);
			}
			addPokerAction(player, hand, HandEventType.POSTS_ANTE, ante);
		} else if (action.startsWith(POST_SB_TEXT)) {
			player.setSmallBlind(true);
			addPokerAction(player, hand, HandEventType.POSTS_SB, amount(action.substring(POST_SB_TEXT.length())));
		} else if (action.startsWith(POST_BB_TEXT) || action.startsWith(POST_NEW_PLAYER_BB_TEXT)) {
			// The amount is the last word, so "posts big blind 50" gives 50.
			addPokerAction(player, hand, HandEventType.POSTS_BB, amount(action.substring(action.lastIndexOf(" "))));
		} else if (action.startsWith(POST_MISSED_SB_TEXT) || action.startsWith(POST_STRADDLE_TEXT)) {
			// A missed small blind or a straddle is recorded as a dead big blind.
			addPokerAction(player, hand, HandEventType.POSTS_DEAD_BB, amount(action.substring(action.lastIndexOf(" "))));
		} else if (action.startsWith(POST_SB_BB_TEXT)) {
			// the big blind, the rest is dead
			float posted = amount(action.substring(POST_SB_BB_TEXT.length()));
			// Example: 75 posted with a big blind of 50 gives 25 dead, then a big blind of 50.
			addPokerAction(player, hand, HandEventType.POSTS_DEAD_BB, posted - hand.getBigBlindOfHand());
			addPokerAction(player, hand, HandEventType.POSTS_BB, hand.getBigBlindOfHand());
		} else if (action.startsWith(SHOW_PREFIX)) {
			player.setCards(getCards(between(action, CARDS_PREFIX, CARDS_SUFFIX)));
			addPokerAction(player, hand, HandEventType.SHOW, 0);
		} else if (action.startsWith(REALLY_MUCK_TEXT2)) {
			addPokerAction(player, hand, HandEventType.REALLYMUCK, 0);
		} else if (action.startsWith(WIN_PREFIX)) {
			// "Carol collected 2925 from main pot" adds 2925 to Carol's seat; a second pot adds
			// another collect.
			hand.addSeatCollect(player.getSeat(), amount(between(action, WIN_PREFIX, WIN_SUFFIX)));
		} else if (action.startsWith(FINISH_PLACE_PREFIX) || action.startsWith(WIN_TOURNAMENT_PREFIX.trim())) {
			// "finished the tournament in 2nd place and won 36", "wins the tournament and won 84"
			int place = action.startsWith(FINISH_PLACE_PREFIX) ? (int) amount(between(action, FINISH_PLACE_PREFIX, FINISH_PLACE_SUFFIX)) : 1;
			// "3rd" gives 3. Winning the tournament gives place 1.
			addPokerAction(player, hand, HandEventType.FINISH, place);
			hand.addFinishForPseudo(pseudo, place);
			// The place is also copied onto the game's hero when this player is the hero.
			if (pseudo.equals(game.getPseudoHero())) {
				game.getHero().setFinish(place);
			}
			if (action.contains(RECEIVE_PREFIX)) {
				// "and won 36" gives raw winnings of 36. A finish without winnings adds none.
				hand.addRawGainForPseudo(pseudo, amount(action.substring(action.indexOf(RECEIVE_PREFIX))));
			}
		} else if (action.startsWith(WIN_BOUNTY_PREFIX)) {
			float bounty = amount(action.substring(WIN_BOUNTY_PREFIX.length()));
			addPokerAction(player, hand, HandEventType.WIN_BOUNTY, bounty);
			if (pseudo.equals(game.getPseudoHero())) {
				// Only the hero's bounties are added to the game's knockout amount.
				game.addAmountKO(bounty);
			}
		} else if (action.startsWith(REBUY_TEXT.trim()) || action.startsWith(ADDON_TEXT.trim())) {
			// Each rebuy or add-on line counts one rebuy.
			hand.addRebuysForPseudo(pseudo, 1);
		} else if (!action.startsWith(REALLY_MUCK_TEXT1) && !action.startsWith(FINISH_NOPLACE) && !action.startsWith(DIDNT_POST_BB_TEXT) && !action.startsWith(DIDNT_POST_SB_TEXT)
				&& !action.startsWith(DIDNT_POST_ANTE_TEXT) && !action.startsWith(CANNOT_POST_TEXT)) {
			// Lines known to carry nothing are skipped in silence. Any other line is logged as an
			// unknown action, and the hand goes on.
			SelnolinUtils.error("UNKNOWN ACTION : " + line + "#" + hand.getStartDate());
			loggerErrorParsingHand(line, 30);
		}
	}

	/**
	 * Puts a summary's result (place, winnings, entries, prize pool, buy-in) on the hero's
	 * tournament of the same id, already imported from its hands.
	 */
	private void loadSummary(List<String> lines, boolean keepBuffersForHud) {
		// The line is declared outside the try, so the catch can log the line that failed.
		String line = "";
		try {
			long tid = 0;
			float buyIn = 0;
			float rake = 0;
			float prizePool = 0;
			float win = 0;
			int entries = 0;
			// The place stays -1 when the summary has no finish line.
			int place = -1;
			Currency currency = Currency.PLAYMONEY;
			for (String text : lines) {
				line = text.replace("\uFEFF", "").trim();
				if (line.contains(SUMMARY_HEADER)) {
					// "Unibet Tournament #4455, Sunday Special" gives tid 4455.
					tid = Long.parseLong(between(line, FILTER_ENTETE_SUMMARY, SESSION_ID_TOURNAMENT_SUFFIX).trim());
				} else if (line.startsWith(BUYIN_TOURNAMENT_SUMMARY_PREFIX)) {
					// "Buy-In: 10+1" gives buy-in 10 and rake 1. A freeroll keeps a buy-in of 0
					// but still reads any rake.
					String[] parts = line.substring(BUYIN_TOURNAMENT_SUMMARY_PREFIX.length()).split("\\" + SEPARATOR_RAKE_BUYIN);
					currency = getCurrency(line);
					buyIn = currency == Currency.FREEROLL ? 0 : amount(parts[0]);
					rake = parts.length > 1 ? amount(parts[1]) : 0;
				} else if (line.endsWith(NB_ENTRIES_SUFFIX)) {
					// "12 players" gives 12. The whole line goes to amount, so any other digits on
					// it would be joined in.
					entries = (int) amount(line);
				} else if (line.startsWith(TOTAL_PRIZEPOOL)) {
					prizePool = amount(line.substring(TOTAL_PRIZEPOOL.length()));
				} else if (line.startsWith(START_DATE_SUMMARY_PREFIX)) {
					// The start date sets the game's start and its year and month; Calendar.MONTH
					// counts from 0.
					Timestamp start = new Timestamp(loadDateInMillis(line.substring(START_DATE_SUMMARY_PREFIX.length()), RoomType.RELAXGAMING, true));
					game.setStartDate(start, true);
					Calendar date = Calendar.getInstance();
					date.setTime(start);
					game.setYear(date.get(Calendar.YEAR));
					game.setMonth(date.get(Calendar.MONTH));
				} else if (line.startsWith(FINISH_PLACE_SUMMARY_PREFIX)) {
					place = (int) amount(between(line, FINISH_PLACE_SUMMARY_PREFIX, FINISH_PLACE_SUMMARY_SUFFIX));
					// "You finished in 2nd place and won 36" gives place 2 and winnings 36.
					// Without RECEIVE_PREFIX the winnings are 0.
					win = line.contains(RECEIVE_PREFIX) ? amount(line.substring(line.indexOf(RECEIVE_PREFIX))) : 0;
				}
			}
			// The game being loaded is this summary, typed as a tournament with the summary's id.
			game.setTid(tid);
			game.setSessionType(1);
			// In HUD mode the result is also kept in memory, even when no matching tournament
			// exists.
			if (keepBuffersForHud) {
				SelnolinApplication.getGameService().addSummaryInMemory(place, win, tid, RoomType.RELAXGAMING, rake, 0, entries, prizePool);
			}
			// The summary fills only a tournament already imported for the hero. If there is none,
			// it is logged with code 5 and nothing is updated.
			PokerGame tournament = SelnolinApplication.getGameService().getHeroTournamentWithTid(tid);
			if (tournament == null) {
				loggerErrorParsingHand("TID =" + tid, 5);
				return;
			}
			game.setName(I18NManager.getMessage("logs.type.14") + " - " + tournament.getName());
			// The buy-in is stored with its rake: 10+1 gives 11.
			tournament.setBuyInWithRake(buyIn + rake);
			tournament.setRake(rake);
			// The currency only moves from play money to real money; a real-money currency is
			// never overwritten.
			if (tournament.getCurrency().isNotRealMoney() && currency.isRealMoney()) {
				tournament.setCurrency(currency);
			}
			tournament.setNbPlayers(entries);
			tournament.setPrizepool(prizePool);
			tournament.getHero().setFinish(place);
			tournament.getHero().setAmountWon(win);
			// The updated results are saved for the tournament, then for its summaries.
			SelnolinApplication.getGameService().updateTournament(tournament);
			SelnolinApplication.getGameService().updateTournamentSummaries(tournament);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerErrorParsingHand(line, 11);
		}
	}
}
