/*
 * Turns Cake hand-history text into a PokerGame and its PokerHands. getSession reads the table,
 * seats, variant, currency, buy-in or blinds and the hero once from the first hands, and getHand
 * relies on those game fields, above all the session type and the cash blinds. getHand then builds
 * each hand from its header and walks its remaining lines: seat, button and dealt lines are parsed
 * in place, street headers go to initStep, and every other line goes to setPokerAction. Failures
 * are logged per hand or per line, so one unreadable line does not drop the whole file.
 */
package com.selnolin.x3.server.game.cake;

import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables.Currency;
import com.selnolin.x3.common.poker.PokerVariables.GameVariant;
import com.selnolin.x3.common.poker.PokerVariables.Step;
import com.selnolin.x3.server.game.cake.common.CakeVariables;
import com.selnolin.x3.server.game.common.TextHandsImport;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

/**
 * Reads Cake hand histories. Each hand starts with a "Hand#" header and ends at a blank line:
 * <pre>
 * Hand#5001 - Sunday Special Tournament #77001 -- 10+1 -- NL Hold'em - Level II (25/50) -- 2013/03/05 20:15:32 [ET]
 * Hand#2001 - Vegas Nights: NL Hold'em 5/10 -- 2013/03/05 20:15:32 [ET]
 * Table 'Sunday Special 3' 6-max Seat #1 is the button
 * Seat 1: Alice (1500 in chips)
 * Bob: posts small blind 25
 * *** HOLE CARDS ***
 * Dealt to Alice [Ah Kh]
 * Alice: raises to 150
 * Carol: is all in 1450
 * *** FLOP *** [2c 7d 9s]
 * ***SHOW DOWN***
 * Carol: shows [Qc Qd]
 * Carol: wins 3100 with a pair of queens
 * </pre>
 * Amounts without a currency sign are play chips. A cash session is named after its table and its
 * id is the number of its first hand; a pause of more than 10 minutes starts a new session.
 */
public class CakeImport extends TextHandsImport implements CakeVariables {

	public CakeImport(PokerGame game) {
		super(game, RoomType.CAKE_POKER);
	}

	public void loadGame(List<File> allFiles, boolean keepBuffersForHud) throws Exception {
		// Only the first file is read and named; the whole list is stored on the game as given.
		File file = allFiles.get(0);
		game.setFileName(file.getAbsolutePath());
		game.setFiles(allFiles);
		loadHands(readLines(file), keepBuffersForHud);
	}

	protected boolean isHandHeader(String line) {
		return line.startsWith(FILTER_ENTETE_FICHIER_EN_1);
	}

	private static boolean isTournament(String header) {
		return header.contains(TOURNAMENT_TEXT_FIRSTLINE_1) || header.contains(TOURNAMENT_TEXT_FIRSTLINE_2);
	}

	private static long getHandNum(String header) {
		return Long.parseLong(between(header, HAND_ID_PREFIX_1, HAND_ID_SUFFIX).trim());
	}

	/**
	 * The text between the first prefix and the next suffix (up to the end without one).
	 */
	private static String between(String text, String prefix, String suffix) {
		// The prefix is expected to be present; the cut starts right after its first occurrence.
		String after = text.substring(text.indexOf(prefix) + prefix.length());
		return after.contains(suffix) ? after.substring(0, after.indexOf(suffix)) : after;
	}

	/**
	 * "10", "$1,000.50" or "€0.10" to a number: everything but digits and the point is dropped.
	 */
	private static float amount(String text) {
		// "$1,000.50" keeps "1000.50" and parses to 1000.5; text with no digit at all leaves an
		// empty string, which Float.parseFloat rejects, so callers rely on their try blocks.
		String digits = text.replaceAll("[^0-9.]", "");
		// A trailing point such as "10." is trimmed to "10" before parsing.
		if (digits.endsWith(".")) {
			digits = digits.substring(0, digits.length() - 1);
		}
		return Float.parseFloat(digits);
	}

	private static Currency getCurrency(String text) {
		// Tests run in order and the first match wins, so a freeroll marker beats any currency
		// sign; text matching none counts as play money.
		if (text.contains(FREEROLL_TEXT)) {
			return Currency.FREEROLL;
		} else if (text.contains(EURO_TEXT1) || text.contains(EURO_TEXT2)) {
			return Currency.EURO;
		} else if (text.contains(DOLLAR_TEXT1) || text.contains(DOLLAR_TEXT2)) {
			return Currency.DOLLAR;
		} else if (text.contains(POINTS_TEXT3)) {
			return Currency.FPP;
		}
		return Currency.PLAYMONEY;
	}

	private static GameVariant getVariant(String header) {
		// The first matching text wins, so the order of these tests decides ties; Omaha hi-lo
		// headers fall through to OTHER_VARIANT, which getHand rejects.
		if (header.contains(NO_LIMIT_HOLD_EM_TEXT)) {
			return GameVariant.NO_LIMIT_HOLD_EM;
		} else if (header.contains(POT_LIMIT_HOLD_EM_TEXT)) {
			return GameVariant.POT_LIMIT_HOLD_EM;
		} else if (header.contains(LIMIT_HOLD_EM_TEXT)) {
			return GameVariant.LIMIT_HOLD_EM;
		} else if (header.contains(POT_LIMIT_OMAHA_TEXT) && !header.contains(OMAHA_HIGH_LOW_TEXT)) {
			return GameVariant.POT_LIMIT_OMAHA;
		} else if (header.contains(LIMIT_OMAHA_TEXT) && !header.contains(OMAHA_HIGH_LOW_TEXT)) {
			return GameVariant.LIMIT_OMAHA;
		}
		return GameVariant.OTHER_VARIANT;
	}

	/**
	 * The date after the last " -- ", its zone in brackets: "2013/03/05 20:15:32 [ET]". Eastern
	 * times are shifted as RoomImport does for the other rooms.
	 */
	protected long loadDate(String header) {
		// The last separator is used because the header holds several of them and the date always
		// comes after the final one.
		String date = header.substring(header.lastIndexOf(DATE_LAST_PREFIX) + DATE_LAST_PREFIX.length());
		return loadDateInMillis(date.replace(DATE_SUFFIX, "").replace("]", "").trim(), RoomType.CAKE_POKER, true);
	}

	/**
	 * Session fields from the first hand; the hero is the first player dealt cards in the hands.
	 */
	protected void getSession(List<List<String>> hands) {
		String header = hands.get(0).get(0);
		// A hand of one line has no table line, which leaves the seat count at 10.
		String table = hands.get(0).size() > 1 ? hands.get(0).get(1) : "";
		game.setRoomType(RoomType.CAKE_POKER);
		try {
			Calendar date = Calendar.getInstance();
			date.setTimeInMillis(loadDate(header));
			game.setYear(date.get(Calendar.YEAR));
			game.setMonth(date.get(Calendar.MONTH));
			// "Table 'X 3' 6-max" gives 6 seats, 10 without "-max".
			int nbSeats = 10;
			if (table.contains(NB_SEAT_SUFFIX)) {
				// The seat count is the last word before the suffix: "Table 'Sunday Special 3' 6"
				// gives "6".
				String seats = table.substring(0, table.indexOf(NB_SEAT_SUFFIX));
				nbSeats = Integer.parseInt(seats.substring(seats.lastIndexOf(" ") + 1));
			}
			game.setNbSeats(nbSeats);
			game.setGameVariant(getVariant(header));
			if (isTournament(header)) {
				// Session type 1 marks a tournament and 2 a cash game; getHand picks the chip
				// setup from this value.
				game.setSessionType(1);
				String marker = header.contains(TOURNAMENT_TEXT_FIRSTLINE_1) ? TOURNAMENT_TEXT_FIRSTLINE_1 : TOURNAMENT_TEXT_FIRSTLINE_2;
				game.setTid(Long.parseLong(between(header, marker, SESSION_ID_TOURNAMENT_SUFFIX).trim()));
				// "10+1": buy-in and rake between the first two " -- ".
				String buyIn = between(header, BUYIN_TOURNAMENT_PREFIX, BUYIN_TOURNAMENT_SUFFIX);
				game.setCurrency(getCurrency(buyIn));
				if (game.getCurrency() == Currency.FREEROLL) {
					// A freeroll gets a zero buy-in and its rake is not set.
					game.setBuyInWithRake(0);
				} else {
					// split takes a regular expression, so the separator is escaped to be matched
					// literally; "10+1" gives buy-in 10 and rake 1, stored as 11 with rake 1, and
					// a buy-in with no rake part gets rake 0.
					String[] parts = buyIn.split("\\" + SEPARATOR_RAKE_BUYIN);
					float rake = parts.length > 1 ? amount(parts[1]) : 0;
					game.setBuyInWithRake(amount(parts[0]) + rake);
					game.setRake(rake);
				}
				String name = between(header, TOURNAMENT_NAME_PREFIX, marker).trim();
				buildNameMTT(false, game, name, RoomType.CAKE_POKER);
			} else {
				game.setSessionType(2);
				// A cash session is identified by the number of its first hand.
				game.setTid(getHandNum(header));
				String limit = between(header, LIMIT_CASHGAME_PREFIX, DATE_LAST_PREFIX);
				game.setCurrency(getCurrency(limit));
				// The blinds are the last word of the limit text: "NL Hold'em 5/10" gives "5/10",
				// so small blind 5 and big blind 10.
				String blinds = limit.substring(limit.lastIndexOf(" ") + 1);
				game.setSbCashGame(amount(blinds.split(CASHGAME_SEPARATOR_BLINDS)[0]));
				game.setBbCashGame(amount(blinds.split(CASHGAME_SEPARATOR_BLINDS)[1]));
				String name = between(header, TOURNAMENT_NAME_PREFIX, LIMIT_CASHGAME_PREFIX).trim();
				game.setTidTemp(name);
				buildNameCASH(game, name, RoomType.CAKE_POKER);
			}
			for (List<String> hand : hands) {
				for (String line : hand) {
					// The first dealt line found in any hand names the hero; return then ends the
					// method at once.
					if (line.startsWith(DEALT_TO_TEXT) && line.contains(DEALT_TO_END_PSEUDO)) {
						String pseudo = line.substring(DEALT_TO_TEXT.length(), line.lastIndexOf(DEALT_TO_END_PSEUDO));
						game.setPseudoHero(pseudo);
						game.setHero(new PokerPlayer(pseudo, RoomType.CAKE_POKER));
						return;
					}
				}
			}
		} catch (Exception e) {
			// Any failure logs the header and leaves the session fields set so far, with the rest
			// unset.
			loggerErrorParsingHand(header, 22);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	protected PokerHand getHand(List<String> lines, boolean hud) {
		String header = lines.get(0);
		PokerHand hand = new PokerHand(game);
		// Seat count, session type and cash blinds come from the game, so getSession must have
		// filled them before hands are built.
		hand.setNbSeats(game.getNbSeats());
		hand.addStep(new PokerStep(Step.PREFLOP, hand));
		hand.setStartDate(new Timestamp(loadDate(header)));
		hand.setGameVariant(getVariant(header));
		// Unsupported variants are dropped before any line is parsed.
		if (hand.getGameVariant() == GameVariant.OTHER_VARIANT) {
			return null;
		}
		try {
			hand.setHandNum(getHandNum(header));
			if (isTournament(header)) {
				// "Level II (25/50)"
				String blinds = header.substring(header.lastIndexOf("(") + 1, header.lastIndexOf(")"));
				hand.setSmallBlind(amount(blinds.split(BLIND_MTT_SEPARATOR)[0]));
				hand.setBigBlind(amount(blinds.split(BLIND_MTT_SEPARATOR)[1]));
				if (lines.size() > 1 && lines.get(1).contains(NUM_TABLE_SUFFIX)) {
					// The table number is the text after the last table prefix character and
					// before the last table suffix on the second line.
					String table = lines.get(1).substring(0, lines.get(1).lastIndexOf(NUM_TABLE_SUFFIX));
					hand.setTable(Integer.parseInt(table.substring(table.lastIndexOf(NUM_TABLE_PREFIX) + 1)));
				}
			} else {
				// Cash hands reuse the blinds read from the session header.
				hand.setSmallBlind(game.getSbCashGame());
				hand.setBigBlind(game.getBbCashGame());
			}
		} catch (Exception e) {
			loggerErrorParsingHand(header, 22);
			SelnolinUtils.error(e.getMessage(), e);
			return null;
		}
		// The header is skipped; each line has its own try so a bad line is logged with its hand
		// number and the rest are still read.
		for (String line : lines.subList(1, lines.size())) {
			try {
				if (line.contains(BUTTON_PREFIX1) && line.contains(BUTTON_SUFFIX1)) {
					hand.setButtonSeat(Integer.parseInt(between(line, BUTTON_PREFIX1, BUTTON_SUFFIX1).trim()));
				} else if (line.startsWith(SEAT_PREFIX) && line.endsWith(CHIPS_SUFFIX)) {
					// "Seat 1: Alice (1500 in chips)" gives seat 1, player Alice and 1500 chips,
					// since amount drops everything but digits and the point.
					int seat = Integer.parseInt(between(line, SEAT_PREFIX, SEAT_SUFFIX).trim());
					String pseudo = line.substring(line.indexOf(PSEUDO_PREFIX) + PSEUDO_PREFIX.length(), line.lastIndexOf(PSEUDO_SUFFIX));
					float chips = amount(line.substring(line.lastIndexOf(CHIPS_PREFIX), line.lastIndexOf(CHIPS_SUFFIX)));
					if (game.getSessionType() == 1) {
						setInitialChipsMTT(seat, pseudo, chips, hand, false);
					} else {
						setInitialChipsCG(seat, pseudo, chips, hand);
					}
				} else if (line.startsWith(STEP_PREFIX1)) {
					initStep(line, hand);
				} else if (line.startsWith(DEALT_TO_TEXT)) {
					// An unknown name gives a null player, so the next call throws and the line is
					// logged.
					PokerPlayer player = hand.getPlayer(line.substring(DEALT_TO_TEXT.length(), line.lastIndexOf(DEALT_TO_END_PSEUDO)));
					player.setCards(getCards(line.substring(line.lastIndexOf(CARDS_PREFIX))));
					hand.setHero(player);
				} else if (!line.contains(USELESS_CONTAINS1) && !line.contains(USELESS_CONTAINS2)) {
					setPokerAction(line, hand);
				}
			} catch (Exception e) {
				loggerErrorParsingHand(line + " [" + hand.getHandNum() + "]", 30);
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
		// The game hero follows the latest hand that dealt cards, so a change of name between
		// hands switches the session hero.
		if (hand.getHero() != null && !hand.getHero().getPseudo().equals(game.getPseudoHero())) {
			game.setPseudoHero(hand.getHero().getPseudo());
			game.setHero(new PokerPlayer(hand.getHero().getPseudo(), RoomType.CAKE_POKER));
		}
		// endOfHand decides whether the finished hand is kept; a rejected hand returns null like
		// an unsupported one.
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
			// hole cards and showdown open no street
			return;
		}
		// The new card(s) are in the last brackets: "*** TURN *** [2c 7d 9s] [Jh]".
		List<PokerCard> cards = getCards(line.substring(line.lastIndexOf(CARDS_COMMUNITY_PREFIX)));
		// The flop replaces the board, while the turn and river add their card to it.
		if (step == Step.FLOP) {
			hand.setCards(cards);
		} else {
			hand.getCards().addAll(cards);
		}
		// The step is added after the board is updated.
		hand.addStep(new PokerStep(step, hand));
	}

	private void setPokerAction(String line, PokerHand hand) throws Exception {
		// Chat of this form is tested before the name split; a speaker who is not seated is
		// ignored.
		if (line.contains(CHAT_PREFIX_2)) {
			PokerPlayer player = hand.getPlayer(line.substring(0, line.indexOf(CHAT_PREFIX_2)));
			if (player != null) {
				addTchat(player, hand, HandEventType.SAID, line.substring(line.indexOf(CHAT_PREFIX_2) + CHAT_PREFIX_2.length()));
			}
			return;
		}
		// The name is the text before the first name separator: "Bob: posts small blind 25" gives
		// "Bob"; a line without that separator throws and getHand logs it.
		PokerPlayer player = hand.getPlayer(line.substring(0, line.indexOf(END_PSEUDO1)));
		String action = line.substring(line.indexOf(END_PSEUDO1) + END_PSEUDO1.length());
		if (player == null) {
			loggerErrorParsingHand(line + " [" + hand.getHandNum() + "]", 30);
			return;
		}
		if (line.contains(CHAT_PREFIX_1)) {
			String tchat = line.substring(line.indexOf(CHAT_PREFIX_1) + CHAT_PREFIX_1.length());
			// A trailing quote is removed from the chat text.
			addTchat(player, hand, HandEventType.SAID, tchat.endsWith("\"") ? tchat.substring(0, tchat.length() - 1) : tchat);
		} else if (action.startsWith(FOLD_TEXT)) {
			addPokerAction(player, hand, HandEventType.FOLD, 0);
		} else if (action.startsWith(CHECK_TEXT)) {
			addPokerAction(player, hand, HandEventType.CHECK, 0);
		} else if (action.startsWith(CALL_TEXT)) {
			addPokerAction(player, hand, HandEventType.CALL, amount(action.substring(CALL_TEXT.length())));
		} else if (action.startsWith(BET_TEXT)) {
			addPokerAction(player, hand, HandEventType.BET, amount(action.substring(BET_TEXT.length())));
		} else if (action.startsWith(RAISE_TEXT)) {
			addPokerAction(player, hand, HandEventType.RAISE, amount(action.substring(RAISE_TEXT.length())));
		} else if (action.startsWith(ALLIN_TEXT)) {
			// The chips pushed in now: a bet, a raise (to the new total) or a call.
			float pushed = amount(action.substring(ALLIN_TEXT.length()));
			// With the sample, after "raises to 150" Carol has 0 in and pushes 1450: the total
			// 1450 exceeds 150, so a raise to 1450 is recorded; with no bet yet it is a bet of
			// 1450, and a total at or below the last bet is a call.
			float total = hand.getHandSeat(player.getSeat()).getBets() + pushed;
			if (hand.getLastBet() == 0) {
				addPokerAction(player, hand, HandEventType.BET, pushed);
			} else if (total > hand.getLastBet()) {
				addPokerAction(player, hand, HandEventType.RAISE, total);
			} else {
				addPokerAction(player, hand, HandEventType.CALL, pushed);
			}
		} else if (action.startsWith(POST_ANTE_TEXT)) {
			float ante = amount(action.substring(POST_ANTE_TEXT.length()));
			// The hand keeps the largest ante posted.
			if (hand.getAnte() < ante) {
				hand.setAnte(ante);
			}
			addPokerAction(player, hand, HandEventType.POSTS_ANTE, ante);
		} else if (action.startsWith(POST_SB_TEXT)) {
			player.setSmallBlind(true);
			addPokerAction(player, hand, HandEventType.POSTS_SB, amount(action.substring(POST_SB_TEXT.length())));
		} else if (action.startsWith(POST_BB_TEXT)) {
			addPokerAction(player, hand, HandEventType.POSTS_BB, amount(action.substring(POST_BB_TEXT.length())));
		} else if (action.startsWith(POST_SB_BB_TEXT_1)) {
			// the big blind, the rest is dead
			float posted = amount(action.substring(POST_SB_BB_TEXT_1.length()));
			// Posting 75 with a big blind of 50 records 25 dead and 50 live.
			addPokerAction(player, hand, HandEventType.POSTS_DEAD_BB, posted - hand.getBigBlindOfHand());
			addPokerAction(player, hand, HandEventType.POSTS_BB, hand.getBigBlindOfHand());
		} else if (action.startsWith(POST_DEAD_SB_BB_TEXT_PREFIX)) {
			// The dead part lies between the prefix and the suffix and the live blind follows the
			// suffix.
			addPokerAction(player, hand, HandEventType.POSTS_DEAD_BB, amount(between(action, POST_DEAD_SB_BB_TEXT_PREFIX, POST_DEAD_SB_BB_TEXT_SUFFIX)));
			addPokerAction(player, hand, HandEventType.POSTS_BB, amount(action.substring(action.indexOf(POST_DEAD_SB_BB_TEXT_SUFFIX) + POST_DEAD_SB_BB_TEXT_SUFFIX.length())));
		} else if (action.startsWith(UNCALLED_BET_TEXT)) {
			addPokerAction(player, hand, HandEventType.UNCALLED_BET, amount(action.substring(UNCALLED_BET_TEXT.length())));
		} else if (action.startsWith(SHOW_PREFIX1)) {
			player.setCards(getCards(between(action, CARDS_PREFIX, CARDS_SUFFIX)));
			addPokerAction(player, hand, HandEventType.SHOW, 0);
		} else if (action.startsWith(REALLY_MUCK_TEXT1)) {
			addPokerAction(player, hand, HandEventType.REALLYMUCK, 0);
		} else if (action.startsWith(WIN_PREFIX)) {
			// The amount between the win text and "with" is credited to the seat: "wins 3100 with
			// a pair of queens" collects 3100.
			hand.addSeatCollect(player.getSeat(), amount(between(action, WIN_PREFIX, WITH_TEXT)));
		} else {
			// Unknown actions are logged twice, to the error log and to the parse log, and add no
			// action to the hand.
			SelnolinUtils.error("UNKNOWN ACTION : " + line + "#" + hand.getStartDate());
			loggerErrorParsingHand(line, 30);
		}
	}
}
