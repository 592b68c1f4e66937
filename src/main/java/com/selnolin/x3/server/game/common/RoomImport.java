/*
 * Shared helpers for building a PokerGame from hand-history text: turning card, level and date
 * strings into values, seating players, recording actions, filtering and finishing each hand,
 * naming sessions and estimating rake, plus a few file rewriters and copiers. The game passed to
 * the constructor is the shared state: errors are appended to its logs, names are set on it, and
 * its last hand is consulted for gaps, duplicates and rebuys. Within one hand, seats are filled by
 * setInitialChipsMTT or setInitialChipsCG before addPokerAction refers to them, and endOfHand
 * closes the hand by dropping idle players and handing it to the game service.
 * SelnolinUtils.initAllSystem decides whether the full service calls (stats, KO records,
 * processed-file copies) run or a reduced path is taken.
 */
package com.selnolin.x3.server.game.common;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.log.common.Log;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.ProcessedStore;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.pojava.datetime.DateTime;
import org.pojava.datetime.Duration;

public class RoomImport implements StatisticVariables, ImportVariables, FilterVariables {

	/**
	 * The session every method reports to; set once by the constructor and returned by getSession.
	 */
	protected PokerGame game;

	/**
	 * Registers this importer on the game before storing it, so the game can reach back to it; a
	 * null game fails on the first line.
	 */
	public RoomImport(PokerGame game) {
		game.setRoomImport(this);
		this.game = game;
	}

	public boolean manageAddedHand() {
		return false;
	}

	/**
	 * Builds a Log from the game's room type, start date, name and current file path (empty when
	 * there is no current file), appends it to the game's logs and records subType as the game's
	 * error type. Nothing happens when game is null, and any exception while building the log,
	 * such as a missing start date, is reported through SelnolinUtils.error instead of being
	 * thrown.
	 */
	public void loggerErrorParsingHand(String message, int subType) {
		try {
			if (game != null) {
				Log log = new Log(1, subType, game.getRoomType(), new Timestamp(game.getStartDate().getTime()),
						game.getName(), game.getCurrentFile() != null ? game.getCurrentFile().getAbsolutePath() : "",
						message);
				game.getLogs().add(log);
				game.setErrorType(subType);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	public int getGameLevel(String strLevel) {
		int level = 41;
		if (strLevel.equals(level1)) {
			level = 1;
		} else if (strLevel.equals(level2)) {
			level = 2;
		} else if (strLevel.equals(level3)) {
			level = 3;
		} else if (strLevel.equals(level4)) {
			level = 4;
		} else if (strLevel.equals(level5)) {
			level = 5;
		} else if (strLevel.equals(level6)) {
			level = 6;
		} else if (strLevel.equals(level7)) {
			level = 7;
		} else if (strLevel.equals(level8)) {
			level = 8;
		} else if (strLevel.equals(level9)) {
			level = 9;
		} else if (strLevel.equals(level10)) {
			level = 10;
		} else if (strLevel.equals(level11)) {
			level = 11;
		} else if (strLevel.equals(level12)) {
			level = 12;
		} else if (strLevel.equals(level13)) {
			level = 13;
		} else if (strLevel.equals(level14)) {
			level = 14;
		} else if (strLevel.equals(level15)) {
			level = 15;
		} else if (strLevel.equals(level16)) {
			level = 16;
		} else if (strLevel.equals(level17)) {
			level = 17;
		} else if (strLevel.equals(level18)) {
			level = 18;
		} else if (strLevel.equals(level19)) {
			level = 19;
		} else if (strLevel.equals(level20)) {
			level = 20;
		} else if (strLevel.equals(level21)) {
			level = 21;
		} else if (strLevel.equals(level22)) {
			level = 22;
		} else if (strLevel.equals(level23)) {
			level = 23;
		} else if (strLevel.equals(level24)) {
			level = 24;
		} else if (strLevel.equals(level25)) {
			level = 25;
		} else if (strLevel.equals(level26)) {
			level = 26;
		} else if (strLevel.equals(level27)) {
			level = 27;
		} else if (strLevel.equals(level28)) {
			level = 28;
		} else if (strLevel.equals(level29)) {
			level = 29;
		} else if (strLevel.equals(level30)) {
			level = 30;
		} else if (strLevel.equals(level31)) {
			level = 31;
		} else if (strLevel.equals(level32)) {
			level = 32;
		} else if (strLevel.equals(level33)) {
			level = 33;
		} else if (strLevel.equals(level34)) {
			level = 34;
		} else if (strLevel.equals(level35)) {
			level = 35;
		} else if (strLevel.equals(level36)) {
			level = 36;
		} else if (strLevel.equals(level37)) {
			level = 37;
		} else if (strLevel.equals(level38)) {
			level = 38;
		} else if (strLevel.equals(level39)) {
			level = 39;
		} else if (strLevel.equals(level40)) {
			level = 40;
		}
		return level;
	}

	/**
	 * The position of each numeral in this list equals the level getGameLevel returns for it, so
	 * "XIV" gives 14.
	 */
	private final String level1 = "I";
	private final String level2 = "II";
	private final String level3 = "III";
	private final String level4 = "IV";
	private final String level5 = "V";
	private final String level6 = "VI";
	private final String level7 = "VII";
	private final String level8 = "VIII";
	private final String level9 = "IX";
	private final String level10 = "X";
	private final String level11 = "XI";
	private final String level12 = "XII";
	private final String level13 = "XIII";
	private final String level14 = "XIV";
	private final String level15 = "XV";
	private final String level16 = "XVI";
	private final String level17 = "XVII";
	private final String level18 = "XVIII";
	private final String level19 = "XIX";
	private final String level20 = "XX";
	private final String level21 = "XXI";
	private final String level22 = "XXII";
	private final String level23 = "XXIII";
	private final String level24 = "XXIV";
	private final String level25 = "XXV";
	private final String level26 = "XXVI";
	private final String level27 = "XXVII";
	private final String level28 = "XXVIII";
	private final String level29 = "XXIX";
	private final String level30 = "XXX";
	private final String level31 = "XXXI";
	private final String level32 = "XXXII";
	private final String level33 = "XXXIII";
	private final String level34 = "XXXIV";
	private final String level35 = "XXXV";
	private final String level36 = "XXXVI";
	private final String level37 = "XXXVII";
	private final String level38 = "XXXVIII";
	private final String level39 = "XXXIX";
	private final String level40 = "XL";

	/**
	 * Normalises the text, splits it on single spaces and maps each uppercased rank-and-suit token
	 * to a card number, skipping any token that matches none. Trace for "[Ah, Kd]": the "[" is
	 * removed, "]" becomes a space, the comma is removed and trimming leaves "Ah Kd", which gives
	 * AH = 39 and KD = 51. An empty input yields an empty list.
	 */
	public List<PokerCard> getCards(String strCards) {
		List<PokerCard> cards = new ArrayList<PokerCard>();
		// "]]" is replaced before "]" so a doubled bracket becomes one space instead of two; dots
		// become separators, so "Ah.Kd" splits into two tokens.
		strCards = strCards.replace("]]", " ").replace("[", "").replace("]", " ").replace(".", " ").replace(",", "")
				.trim();
		String[] splits = strCards.split(" ");
		for (String strSplit : splits) {
			String strCard = strSplit.toUpperCase();
			// Numbering follows the branches below: clubs take 1 to 13, spades 14 to 26, hearts 27
			// to 39 and diamonds 40 to 52, with two lowest and ace highest inside each suit, so 2C
			// is 1 and AC is 13.
			int card = -1;
			if (strCard.equals(card_AC)) {
				card = 13;
			} else if (strCard.equals(card_2C)) {
				card = 1;
			} else if (strCard.equals(card_3C)) {
				card = 2;
			} else if (strCard.equals(card_4C)) {
				card = 3;
			} else if (strCard.equals(card_5C)) {
				card = 4;
			} else if (strCard.equals(card_6C)) {
				card = 5;
			} else if (strCard.equals(card_7C)) {
				card = 6;
			} else if (strCard.equals(card_8C)) {
				card = 7;
			} else if (strCard.equals(card_9C)) {
				card = 8;
			} else if (strCard.equals(card_TC)) {
				card = 9;
			} else if (strCard.equals(card_JC)) {
				card = 10;
			} else if (strCard.equals(card_QC)) {
				card = 11;
			} else if (strCard.equals(card_KC)) {
				card = 12;
			} else if (strCard.equals(card_AS)) {
				card = 26;
			} else if (strCard.equals(card_2S)) {
				card = 14;
			} else if (strCard.equals(card_3S)) {
				card = 15;
			} else if (strCard.equals(card_4S)) {
				card = 16;
			} else if (strCard.equals(card_5S)) {
				card = 17;
			} else if (strCard.equals(card_6S)) {
				card = 18;
			} else if (strCard.equals(card_7S)) {
				card = 19;
			} else if (strCard.equals(card_8S)) {
				card = 20;
			} else if (strCard.equals(card_9S)) {
				card = 21;
			} else if (strCard.equals(card_TS)) {
				card = 22;
			} else if (strCard.equals(card_JS)) {
				card = 23;
			} else if (strCard.equals(card_QS)) {
				card = 24;
			} else if (strCard.equals(card_KS)) {
				card = 25;
			} else if (strCard.equals(card_AH)) {
				card = 39;
			} else if (strCard.equals(card_2H)) {
				card = 27;
			} else if (strCard.equals(card_3H)) {
				card = 28;
			} else if (strCard.equals(card_4H)) {
				card = 29;
			} else if (strCard.equals(card_5H)) {
				card = 30;
			} else if (strCard.equals(card_6H)) {
				card = 31;
			} else if (strCard.equals(card_7H)) {
				card = 32;
			} else if (strCard.equals(card_8H)) {
				card = 33;
			} else if (strCard.equals(card_9H)) {
				card = 34;
			} else if (strCard.equals(card_TH)) {
				card = 35;
			} else if (strCard.equals(card_JH)) {
				card = 36;
			} else if (strCard.equals(card_QH)) {
				card = 37;
			} else if (strCard.equals(card_KH)) {
				card = 38;
			} else if (strCard.equals(card_AD)) {
				card = 52;
			} else if (strCard.equals(card_2D)) {
				card = 40;
			} else if (strCard.equals(card_3D)) {
				card = 41;
			} else if (strCard.equals(card_4D)) {
				card = 42;
			} else if (strCard.equals(card_5D)) {
				card = 43;
			} else if (strCard.equals(card_6D)) {
				card = 44;
			} else if (strCard.equals(card_7D)) {
				card = 45;
			} else if (strCard.equals(card_8D)) {
				card = 46;
			} else if (strCard.equals(card_9D)) {
				card = 47;
			} else if (strCard.equals(card_TD)) {
				card = 48;
			} else if (strCard.equals(card_JD)) {
				card = 49;
			} else if (strCard.equals(card_QD)) {
				card = 50;
			} else if (strCard.equals(card_KD)) {
				card = 51;
			}
			// Unmatched tokens keep -1 and are dropped, so empty pieces from double spaces or a
			// "10h" token add nothing to the list.
			if (card > -1) {
				cards.add(new PokerCard(card));
			}
		}
		return cards;
	}

	/**
	 * Rank letter then suit letter, uppercase only; getCards uppercases each token first, so "as"
	 * in the text matches card_AS.
	 */
	private final String card_AC = "AC";
	private final String card_2C = "2C";
	private final String card_3C = "3C";
	private final String card_4C = "4C";
	private final String card_5C = "5C";
	private final String card_6C = "6C";
	private final String card_7C = "7C";
	private final String card_8C = "8C";
	private final String card_9C = "9C";
	private final String card_TC = "TC";
	private final String card_JC = "JC";
	private final String card_QC = "QC";
	private final String card_KC = "KC";
	private final String card_AS = "AS";
	private final String card_2S = "2S";
	private final String card_3S = "3S";
	private final String card_4S = "4S";
	private final String card_5S = "5S";
	private final String card_6S = "6S";
	private final String card_7S = "7S";
	private final String card_8S = "8S";
	private final String card_9S = "9S";
	private final String card_TS = "TS";
	private final String card_JS = "JS";
	private final String card_QS = "QS";
	private final String card_KS = "KS";
	private final String card_AD = "AD";
	private final String card_2D = "2D";
	private final String card_3D = "3D";
	private final String card_4D = "4D";
	private final String card_5D = "5D";
	private final String card_6D = "6D";
	private final String card_7D = "7D";
	private final String card_8D = "8D";
	private final String card_9D = "9D";
	private final String card_TD = "TD";
	private final String card_JD = "JD";
	private final String card_QD = "QD";
	private final String card_KD = "KD";
	private final String card_AH = "AH";
	private final String card_2H = "2H";
	private final String card_3H = "3H";
	private final String card_4H = "4H";
	private final String card_5H = "5H";
	private final String card_6H = "6H";
	private final String card_7H = "7H";
	private final String card_8H = "8H";
	private final String card_9H = "9H";
	private final String card_TH = "TH";
	private final String card_JH = "JH";
	private final String card_QH = "QH";
	private final String card_KH = "KH";


	/**
	 * Decides whether a new hand should be imported, judged against the game's previous hand.
	 * Hands with a multi-table number on the same table must follow on directly: after hand 41,
	 * hand 43 gives 42 < 43, so the gap is logged with subtype 12 and the hand is refused, while
	 * hand 42 gives 42 < 42, which is false, and moves on to the duplicate check. A hand number
	 * the game already holds is refused without a log; with no previous hand, every hand is
	 * accepted.
	 */
	public boolean isHandAttempted(PokerHand hand) {
		PokerGame pokerGame = hand.getGame();
		if (pokerGame.getLastHand() != null) {
			// A zero multi-table number on the last hand or a zero table on the new hand turns the
			// gap test off, leaving only the duplicate check.
			if (pokerGame.getLastHand().getHandNumMTT() != 0 && hand.getTable() != 0
					&& pokerGame.getLastHand().getTable() == hand.getTable()
					&& pokerGame.getLastHand().getHandNumMTT() + 1 < hand.getHandNumMTT()) {
				loggerErrorParsingHand(
						"From " + pokerGame.getLastHand().getHandNumMTT() + " to " + hand.getHandNumMTT(), 12);
				return false;
			} else if (pokerGame.isHandEverIn(hand.getHandNum())) {
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Same as the full overload with a bounty of zero.
	 */
	public void setInitialChipsMTT(int seat, String pseudo, float chips, PokerHand hand, boolean missHands) {
		setInitialChipsMTT(seat, pseudo, chips, 0f, hand, missHands);
	}

	/**
	 * Marks the seat as holding cards, then creates the player with the game's room type, starting
	 * chips and seat number, sets its bounty and places it on that seat of the hand.
	 */
	public void setInitialChipsMTT(int seat, String pseudo, float chips, float bounty, PokerHand hand,
			boolean missHands) {
		hand.getHandSeat(seat).setHasCards(true);
		PokerGame pokerGame = hand.getGame();
		PokerPlayer player = new PokerPlayer(pseudo, pokerGame.getRoomType(), chips, seat);
		player.setBounty(bounty);
		hand.setPlayer(seat, player);
	}

	/**
	 * Records a rebuy of sum as a SUMMARY action. It goes on the previous hand's summary step when
	 * the game has one, and on this hand's summary step only for the first hand. A rebuy by the
	 * hero also sets the game's rebuy to the buy-in including rake; every call adds one rebuy for
	 * pseudo on the current hand.
	 */
	public void rebuyMTT(PokerGame pokerGame, PokerHand hand, PokerPlayer player, float sum, String pseudo) {
		PokerStep step;
		if (pokerGame.getLastHand() != null) {
			step = pokerGame.getLastHand().getStepSummary();
		} else {
			step = hand.getStepSummary();
		}
		PokerAction actionAddon = new PokerAction(player, HandEventType.REBUY, sum, PokerVariables.Step.SUMMARY);
		step.addPokerActionSummary(actionAddon);
		if (pokerGame.getPseudoHero().equals(pseudo)) {
			pokerGame.setRebuy(pokerGame.getBuyInWithRake());
		}
		hand.addRebuysForPseudo(pseudo, 1);
	}

	/**
	 * Cash-game seating: as in the tournament version but with no bounty.
	 */
	public void setInitialChipsCG(int seat, String pseudo, float chips, PokerHand hand) {
		hand.getHandSeat(seat).setHasCards(true);
		PokerGame pokerGame = hand.getGame();
		PokerPlayer player = new PokerPlayer(pseudo, pokerGame.getRoomType(), chips, seat);
		hand.setPlayer(seat, player);
	}

	/**
	 * Finishes a parsed hand and returns whether the game service accepted it. A zero small blind
	 * is first set to half the big blind, so a big blind of 0.5 gives 0.25. An empty player list
	 * logs subtype 15 and returns false. Players who neither posted a blind or ante nor checked,
	 * called, raised or folded are removed, and the hand is discarded if the hero is among them.
	 * Any exception is printed, logged with subtype 50 and turns into false.
	 */
	public boolean endOfHand(PokerHand hand, boolean hud) {
		try {
			if (hand.getSmallBlind() == 0) {
				hand.setSmallBlind(hand.getBigBlindOfHand() / 2f);
			}

			if (hand.getPlayers().size() == 0) {
				SelnolinUtils.info("super.endOfHand() NO PLAYERS");
				loggerErrorParsingHand("No players for this hand.", 15);
				return false;
			}

			// Seats are gathered first and removed after the loop, because removing from
			// getPlayers() while iterating over it would break the iteration.
			List<Integer> seatsToRemove = new ArrayList<Integer>();
			for (PokerPlayer player : hand.getPlayers()) {
				if (player != null) {
					boolean playerPlaysTheHand = false;
					// Only ante, small blind, big blind and dead big blind postings in the initial
					// step count as taking part here.
					for (PokerAction action : hand.getStepInit().getActions()) {
						if (action.getPlayer().getPseudo().equals(player.getPseudo())) {
							if (action.getEventType() == StatisticVariables.HandEventType.POSTS_ANTE
									|| action.getEventType() == StatisticVariables.HandEventType.POSTS_BB
									|| action.getEventType() == StatisticVariables.HandEventType.POSTS_SB
									|| action.getEventType() == StatisticVariables.HandEventType.POSTS_DEAD_BB) {
								playerPlaysTheHand = true;
								break;
							}
						}
					}

					if (!playerPlaysTheHand) {
						// Otherwise the player must have checked, called, raised or folded in some
						// step; other event types, bets included, do not count. The inner break
						// leaves only the current step's action loop, so later steps are still
						// scanned but cannot clear the flag.
						for (PokerStep step : hand.getSteps()) {
							for (PokerAction action : step.getActions()) {
								if (action.getPlayer().getPseudo().equals(player.getPseudo())) {
									if (action.getEventType() == StatisticVariables.HandEventType.CHECK
											|| action.getEventType() == StatisticVariables.HandEventType.CALL
											|| action.getEventType() == StatisticVariables.HandEventType.RAISE
											|| action.getEventType() == StatisticVariables.HandEventType.FOLD) {
										playerPlaysTheHand = true;
										break;
									}
								}
							}
						}

						if (!playerPlaysTheHand) {
							seatsToRemove.add(player.getSeat());
						}
					}
				}
			}

			// Players who neither posted nor acted are dropped; if that includes the hero, the hand is discarded
			for (int seat : seatsToRemove) {
				PokerPlayer player = hand.getPlayer(seat);
				hand.getPlayers().remove(player);
				hand.removeHandSeat(seat);
				// Removal happens before the hero test, so the hero's seat is already gone when
				// the hand's card flags are reset and false is returned.
				if (hand.getGame().getPseudoHero().equals(player.getPseudo())) {
					hand.resetHasCards();
					hand = null;
					return false;
				}
			}

			// With the full system, stats are computed before checkHand sees the hand; otherwise
			// checkHandNoLog runs without making stats.
			if (SelnolinUtils.initAllSystem) {
				SelnolinApplication.getGameService().makeStats(hand, true);
				return SelnolinApplication.getGameService().checkHand(hand, hand.getGame(), hud);
			} else {
				return SelnolinApplication.getGameService().checkHandNoLog(hand, hand.getGame(), hud);
			}
		} catch (Exception e) {
			e.printStackTrace();

			loggerErrorParsingHand("Error in endofhands [" + hand.getHandNum() + "]", 50);
		}
		return false;
	}

	/**
	 * Stores a chat line as a zero-amount action in the summary step, tagged with the step of the
	 * hand's latest step, so it needs at least one step to exist.
	 */
	public void addTchat(PokerPlayer player, PokerHand hand, HandEventType type, String tchat) {
		PokerAction action = new PokerAction(player, type, 0, hand.getLastStep().getStep());
		action.setTchat(tchat);
		hand.getStepSummary().addPokerActionSummary(action);
	}

	/**
	 * Applies the action to the hand's state first and then records it. A fold clears the seat's
	 * cards; bets, calls and blind posts update the hand through their finalise calls; a raise's
	 * amount is replaced by what finaliseRaise returns; a won bounty is stored as a KO against the
	 * named opponent only with the full system. The recorded action is built after these updates,
	 * so it takes getLastBet() as they left it.
	 */
	public void addPokerAction(PokerPlayer player, PokerHand hand, HandEventType type, String against, float amount) {
		if (type == HandEventType.FOLD) {
			hand.getHandSeat(player.getSeat()).setHasCards(false);
		} else if (type == HandEventType.BET) {
			hand.finaliseBet(player.getSeat(), amount);
		} else if (type == HandEventType.RAISE) {
			amount = hand.finaliseRaise(player.getSeat(), amount);
		} else if (type == HandEventType.CALL) {
			hand.finaliseCall(player.getSeat(), amount);
		} else if (type == HandEventType.POSTS_BB || type == HandEventType.POSTS_SB
				|| type == HandEventType.POSTS_DEAD_BB) {
			hand.finaliseBlinds(player.getSeat(), amount, (type == HandEventType.POSTS_BB));
		} else if (type == HandEventType.WIN_BOUNTY) {
			if (SelnolinUtils.initAllSystem) {
				SelnolinApplication.getGameRepository().addKO(game, hand, player.getPseudo(), against, amount);
			}
		}

		try {
			// All-in is true when no other player is both not folded and holding chips above zero,
			// so heads-up with a folded opponent also counts as all-in.
			boolean allIn = true;
			for (PokerPlayer opp : hand.getPlayers()) {
				if (opp != player && !opp.isFolded() && opp.getChips() > 0) {
					allIn = false;
					break;
				}
			}
			PokerAction action = new PokerAction(player, type, amount, hand.getLastBet(),
					hand.getLastStep().getStep(), allIn);
			// Event ids are grouped in ranges: ids up to UNCALLED_BET go to the current step,
			// those up to POSTS_DEAD_BB to the initial step and those up to AT_SHOWDOWN to the
			// showdown step; any higher id is built but not stored. Errors are reported and logged
			// with subtype 30 rather than thrown.
			if (type.getId() <= StatisticVariables.HandEventType.UNCALLED_BET.getId()) {
				hand.getLastStep().addPokerAction(action);
			} else if (type.getId() <= StatisticVariables.HandEventType.POSTS_DEAD_BB.getId()) {
				hand.getStepInit().addPokerActionInit(action);
			} else if (type.getId() <= StatisticVariables.HandEventType.AT_SHOWDOWN.getId()) {
				hand.getStepShowdown().addPokerActionShowdown(action);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerErrorParsingHand("poker action", 30);
		}
	}

	/**
	 * Overload with no opponent name, passing an empty string as against.
	 */
	public void addPokerAction(PokerPlayer player, PokerHand hand, HandEventType type, float amount) {
		addPokerAction(player, hand, type, "", amount);
	}

	/**
	 * Returns the line's date in epoch milliseconds, or the current time when every parse attempt
	 * fails. Three room types return straight from their own parse and ignore deltaToUse; failures
	 * there are not caught and reach the caller. For the second of them, "DD MM YYYY hh:mm" is
	 * reordered to "YYYY/MM/DD hh:mm", and fewer than four space-separated parts throws an index
	 * error.
	 */
	public long loadDateInMillis(String line, RoomVariables.RoomType roomType, boolean deltaToUse) {
		long dateInMillis = Calendar.getInstance().getTimeInMillis();
		int decalage = 0;

		if (roomType == RoomVariables.RoomType.WINAMAX) {
			DateTime date = new DateTime(line);
			return date.toMillis();
		} else if (roomType == RoomVariables.RoomType.NETWORK_888) {
			String[] dayMonthYearOther = line.trim().split(" ");
			String day = dayMonthYearOther[0];
			String month = dayMonthYearOther[1];
			String year = dayMonthYearOther[2];
			String hour = dayMonthYearOther[3];
			line = year + "/" + month + "/" + day + " " + hour;
			DateTime date = new DateTime(line);
			return date.toMillis();
		} else if (roomType == RoomVariables.RoomType.WINNING_NETWORK) {
			DateTime date = new DateTime(line);
			return date.toMillis();
		}

		// Eastern time dates get a 4 hour shift when requested
		if (!line.contains(" CET")) {
			// Lines containing " CET" never get the shift, and the shift is applied only when
			// deltaToUse is also true.
			if (line.contains(" ET")) {
				decalage = 4;
			}
		}

		try {
			DateTime date = new DateTime(line);
			if (deltaToUse && decalage != 0) {
				// The Duration is built from seconds, so a shift of 4 adds 14400 seconds.
				Duration durToAdd = new Duration(3600 * decalage, 0);
				date = date.add(durToAdd);
			}
			dateInMillis = date.toMillis();
		} catch (Exception e) {
			// Fallback for day-first text: the separator is a dot when "MEZ" appears, otherwise a
			// dash if present, otherwise a slash, and the pieces are reordered year first. Trace:
			// "DD/MM/YYYY hh:mm ET" becomes "YYYY/MM/DD hh:mm ET " before the second parse, and
			// the same hour shift applies.
			try {
				String[] dayMonthOther = null;
				if (line.contains("MEZ")) {
					dayMonthOther = line.split("\\.");
				} else if (line.contains("-")) {
					dayMonthOther = line.split("-");
				} else {
					dayMonthOther = line.split("/");
				}
				String day = dayMonthOther[0];
				String month = dayMonthOther[1];
				String other = dayMonthOther[2];
				String[] yearHour = other.split(" ");
				String year = yearHour[0];
				String hour = "";
				for (int i = 1; i < yearHour.length; i++) {
					hour += yearHour[i] + " ";
				}
				line = year + "/" + month + "/" + day + " " + hour;
				DateTime date = new DateTime(line);
				if (deltaToUse && decalage != 0) {
					Duration durToAdd = new Duration(3600 * decalage, 0);
					date = date.add(durToAdd);
				}

				dateInMillis = date.toMillis();
			} catch (Exception e2) {
				SelnolinUtils.error("ERROR IN PARSING DATE : " + line);
				SelnolinUtils.error(e.getMessage(), e);
			}
		}

		return dateInMillis;
	}

	/**
	 * At a cash session split read by the HUD, the hands read before it are added to the finished
	 * session, which is saved, so the reset that follows doesn't drop them.
	 */
	protected void saveHandsBeforeSplit(List<PokerHand> hands) {
		for (PokerHand hand : hands) {
			game.addHand(hand, true, true);
		}
		// The list is emptied before saving so the caller cannot add these hands a second time
		// after the reset.
		hands.clear();
		game.save(1, true);
	}

	/**
	 * Writes the collected hands from the last one back to the first, one line each. Blank lines
	 * are skipped only within the first hand written; every later hand is copied in full, blank
	 * lines included.
	 */
	private void writeHands(BufferedWriter output, List<List<String>> hands) throws IOException {
		boolean firstOne = true;
		for (int i = (hands.size() - 1); i >= 0; i--) {
			List<String> lines = hands.get(i);
			for (String str : lines) {
				if (firstOne && str.trim().isEmpty()) {
					continue;
				}
				output.write(str);
				output.newLine();
			}
			firstOne = false;
		}
	}

	// Splits a history file per hero and inserts placeholder hole cards for the hero in each hand
	protected void putHeroBwin(String _path) {
		// The hero is tracked across hands: heroTemp holds the previous hand's hero and becomes
		// empty once that name is seen again on a seat line, while hero takes the name between ":
		// " and " (" of the latest seat line when it is not seen.
		String hero = "";
		String heroTemp = "machinChouette";
		boolean evenWrote = false;
		try {
			int indexHero = 1;
			// Output files are named by replacing ".txt" with "_WH" plus a counter starting at 1,
			// so "a.txt" first becomes "a_WH1.txt".
			FileWriter fw = new FileWriter(_path.replace(".txt", "_WH" + indexHero + ".txt"), false);
			BufferedWriter output = new BufferedWriter(fw);

			Reader _firstReader = new InputStreamReader(new FileInputStream(_path), "UTF-8");
			BufferedReader _firstBuffer = new BufferedReader(_firstReader);
			String line = "";
			List<String> linesOfHandCurrent = new ArrayList<String>();
			List<List<String>> hands = new ArrayList<List<String>>();
			boolean heroIsWrite = false;
			while ((line = _firstBuffer.readLine()) != null) {
				linesOfHandCurrent.add(line);
				// Seat lines are read only until the placeholder cards for this hand are inserted;
				// heroIsWrite resets at each end-of-hand line.
				if (!heroIsWrite && line.contains("Seat ") && line.contains(": ")) {
					if (!heroTemp.isEmpty()) {
						if (line.contains(": " + heroTemp + " (")) {
							hero = heroTemp;
							heroTemp = "";
						} else {
							if (line.contains(": ") && line.contains(" (")) {
								hero = line.substring(line.indexOf(": ") + 2, line.indexOf(" ("));
							}
						}
					}
				}
				if (!heroIsWrite && line.equals("Dealing pocket cards")) {
					// When the previous hero was not found at this hand's seats and at least one
					// hand has ended since the last switch, the buffered hands are written and a
					// new numbered file is opened, so each file holds one hero's hands.
					if (heroTemp != "" && evenWrote) {
						indexHero++;
						writeHands(output, hands);
						output.close();
						hands.clear();
						fw = new FileWriter(_path.replace(".txt", "_WH" + indexHero + ".txt"), false);
						output = new BufferedWriter(fw);
						evenWrote = false;
					}
					// The placeholder line is added after the "Dealing pocket cards" header, and
					// the current hero becomes the one to look for in the next hand.
					linesOfHandCurrent.add("Dealing to " + hero + ": [7s, 2c]");
					heroTemp = hero;
					heroIsWrite = true;
				}
				// Only lines up to an end-of-hand marker are kept, so trailing lines after the
				// last marker are never written. A copy is stored because linesOfHandCurrent is
				// cleared and reused.
				if (line.contains("***** End of hand")) {
					List<String> linesOfHand = new ArrayList<String>();
					for (String str : linesOfHandCurrent) {
						linesOfHand.add(str);
					}
					linesOfHandCurrent.clear();
					hands.add(linesOfHand);
					heroIsWrite = false;
					evenWrote = true;
				}
			}
			writeHands(output, hands);
			output.close();
			fw.close();
			_firstReader.close();
			_firstBuffer.close();
		} catch (Exception ioe) {
			System.out.print("Erreur : ");
			SelnolinUtils.error(ioe.getMessage(), ioe);
		}
	}

	// Writes a copy of the stats XML with stat names and level descriptions added
	protected void putNameStats(String _path) {
		// The copy is written next to the source with ".xml" replaced by "_WS.xml", in UTF-8.
		try {
			FileOutputStream outStream = new FileOutputStream(_path.replace(".xml", "_WS.xml"));
			OutputStreamWriter output = new OutputStreamWriter(outStream, "UTF-8");

			Reader _firstReader = new InputStreamReader(new FileInputStream(_path), "UTF-8");
			BufferedReader _firstBuffer = new BufferedReader(_firstReader);
			String line = "";
			String nameCurrentStat = "";
			while ((line = _firstBuffer.readLine()) != null) {
				if (line.contains("<stat id=")) {
					// "<stat " plus "id=" is nine characters, so the cut starts at the opening
					// quote; the second cut drops that quote and the closing one before ">", so
					// "<stat id=\"12\">" gives 12. A non-numeric id throws and stops the whole
					// copy through the catch below.
					String idStr = line.substring(line.indexOf("<stat ") + 9);
					idStr = idStr.substring(1, idStr.indexOf(">") - 1);
					int currentId = Integer.parseInt(idStr);
					nameCurrentStat = I18NManager.getMessage("statistics." + currentId);
					line = line.replace("<stat id=", "<stat name=\"" + nameCurrentStat + "\" id=");
				} else if (line.contains("<session type=")) {
					String toCut1 = "<session type=";
					String toCall1 = "<fait profil=\"default\" type=";
					line = line.replace(toCut1, toCall1);
					String toCut2 = "reverted=\"false\"";
					String toCall2 = toCut2 + " description1=\"" + nameCurrentStat + " faible\"";
					toCall2 += " description2=\"" + nameCurrentStat + " assez faible\"";
					toCall2 += " description3=\"" + nameCurrentStat + " élevé\"";
					toCall2 += " description4=\"" + nameCurrentStat + " très élevé\"";
					line = line.replace(toCut2, toCall2);
				}

				output.write(line + "\n");
			}
			output.close();
			outStream.close();
			_firstReader.close();
			_firstBuffer.close();
		} catch (Exception ioe) {
			System.out.print("Erreur : ");
			SelnolinUtils.error(ioe.getMessage(), ioe);
		}
	}

	/**
	 * Swaps one label for the other within the current name: true replaces the heads-up label with
	 * the tournament label, false does the reverse; the rest of the name is kept.
	 */
	public void changeTypeMTT(boolean sitAndGo, PokerGame pokerGame) {
		if (sitAndGo) {
			pokerGame.setName(pokerGame.getName().replace(I18NManager.getMessage("sessions.name.sng_hu"), I18NManager.getMessage("sessions.name.tournament")));
		} else {
			pokerGame.setName(pokerGame.getName().replace(I18NManager.getMessage("sessions.name.tournament"), I18NManager.getMessage("sessions.name.sng_hu")));
		}
	}

	/**
	 * Appends the prize pool in whole units, with a euro sign for euro games. The value is rounded
	 * to cents and then truncated: 12.345 gives 1235 cents and shows "12 €", while 12.999 gives
	 * 1300 cents and shows 13.
	 */
	public void addPricepool(PokerGame pokerGame, Float pricePoolFloat) {
		int pricepoolCents = (int) (pricePoolFloat * 100 + 0.5);
		int pricePool = pricepoolCents / 100;
		String pricepoolStr = "" + pricePool;
		if (pokerGame.getCurrency() == PokerVariables.Currency.EURO) {
			pricepoolStr += " €";
		}
		pokerGame.setName(pokerGame.getName() + " (" + pricepoolStr + ")");
	}

	/**
	 * One room type is named only from the seat count, and two others take texte unchanged. For
	 * all other rooms, the checks run in order: two seats always give the heads-up label, then
	 * sitAndGo gives the sit-and-go label, then an empty texte gives the tournament label, and any
	 * other texte is used as is.
	 */
	public void buildNameMTT(boolean sitAndGo, PokerGame pokerGame, String texte, RoomVariables.RoomType roomType) {
		if (roomType == RoomVariables.RoomType.EVEREST_BETCLIC_FR) {
			if (pokerGame.getNbSeats() == 2) {
				pokerGame.setName(I18NManager.getMessage("sessions.name.sng_hu"));
			} else {
				pokerGame.setName(I18NManager.getMessage("sessions.name.tournament"));
			}
			return;
		}

		if (roomType == RoomVariables.RoomType.WINAMAX || roomType == RoomVariables.RoomType.BARRIERE) {
			pokerGame.setName(texte);
			return;
		}

		String name = "";
		if (pokerGame.getNbSeats() == 2) {
			name = I18NManager.getMessage("sessions.name.sng_hu");
		} else if (sitAndGo) {
			name = I18NManager.getMessage("sessions.name.sng");
		} else if (texte.isEmpty()) {
			name = I18NManager.getMessage("sessions.name.tournament");
		} else {
			name = texte;
		}
		pokerGame.setName(name);
	}

	public String getPricepoolText(String pricepool, int currency) {
		return "";
	}

	/**
	 * Builds a prefix from currency symbol and variant, defaulting to no-limit hold'em, then adds
	 * the big blind in cents and texte. Trace: pot-limit Omaha in euros with a big blind of 0.5
	 * becomes "€PLO50 - " followed by texte. One room type uses prefix plus texte and another
	 * prefix plus cents only.
	 */
	public void buildNameCASH(PokerGame pokerGame, String texte, RoomVariables.RoomType roomType) {
		String variante = "NLHE";

		if (pokerGame.getGameVariant() == PokerVariables.GameVariant.LIMIT_HOLD_EM) {
			variante = "LHE";
		} else if (pokerGame.getGameVariant() == PokerVariables.GameVariant.POT_LIMIT_HOLD_EM) {
			variante = "PLHE";
		} else if (pokerGame.getGameVariant() == PokerVariables.GameVariant.POT_LIMIT_OMAHA) {
			variante = "PLO";
		} else if (pokerGame.getGameVariant() == PokerVariables.GameVariant.LIMIT_OMAHA) {
			variante = "LO";
		}

		if (pokerGame.getCurrency() == PokerVariables.Currency.EURO) {
			variante = "€" + variante;
		} else if (pokerGame.getCurrency() == PokerVariables.Currency.DOLLAR) {
			variante = "$" + variante;
		} else if (pokerGame.getCurrency() == PokerVariables.Currency.PLAYMONEY) {
			variante = "PM" + variante;
		} else if (pokerGame.getCurrency() == PokerVariables.Currency.STERLING) {
			variante = "£" + variante;
		} else if (pokerGame.getCurrency() == PokerVariables.Currency.YEN) {
			variante = "¥" + variante;
		} else if (pokerGame.getCurrency() == PokerVariables.Currency.CHP) {
			variante = "CHP" + variante;
		} else if (pokerGame.getCurrency() == PokerVariables.Currency.UBTC) {
			variante = "µBTC" + variante;
		}

		if (roomType == RoomVariables.RoomType.PARTYGAMING) {
			pokerGame.setName(variante + texte);
			return;
		}

		Float bigBlind = pokerGame.getBbCashGame();
		// The cast truncates, so float error can lose a cent, for example when bigBlind * 100
		// comes out as 9.999 instead of 10.
		int limite = (int) (bigBlind * 100);

		if (roomType == RoomVariables.RoomType.RELAXGAMING) {
			pokerGame.setName(variante + limite);
			return;
		}

		pokerGame.setName(variante + limite + " - " + texte);
	}

	/**
	 * Preflop rake is zero. Postflop it is 6.5% of the pot, capped at 1.5 when the big blind is
	 * under 0.2 and otherwise by seat count: 1.5 for 2 seats, 2.0 for 3, 2.5 for 4 and 3.0 for any
	 * other count. Trace: a pot of 20 with six seats gives 1.3, under the cap; a pot of 100 gives
	 * 6.5, which is capped to 3.0.
	 */
	public float getRakeOfPot(int sid, float pot, float bigBlind, int nb_seats, boolean postflop) {
		float rake = 0f;
		float cap = 0f;

		if (!postflop) {
			rake = 0.0f;
		} else {
			rake = pot * 0.065f;

			if (bigBlind < 0.2f) {
				cap = 1.5f;
			} else {
				switch (nb_seats) {
					case 2:
						cap = 1.5f;
						break;
					case 3:
						cap = 2.0f;
						break;
					case 4:
						cap = 2.5f;
						break;
					default:
						cap = 3.0f;
						break;
				}
			}
		}

		if (rake > cap) {
			return cap;
		} else {
			return rake;
		}
	}


	/**
	 * Copies a processed file into the configured folder, under the room name, year, month and
	 * hero name, creating each level as it goes. It runs only with the full system and only for
	 * files ProcessedStore does not mark as mirrors; errors are reported, not thrown.
	 */
	protected void copySummary(File file, PokerGame game) {
		if (SelnolinUtils.initAllSystem) {
			if (!ProcessedStore.isMirror(file)) {
				try {
					File dest = new File(SelnolinApplication.getParametersService()
							.getPropertyString("import_moveprocessed_folder"));
					dest.mkdirs();

					// Slashes in the room name become commas so the name stays a single directory
					// level.
					dest = new File(dest,
							"" + SelnolinApplication.getRoomService().getRoom(game.getRoomType()).getName()
									.replace("\\", ",").replace("/", ","));
					dest.mkdirs();

					// getYear and getMonth are offsets from 1900 and from zero; a year outside
					// 1990 to 2035 or an invalid month, such as a getYear() of 0 giving 1900,
					// makes the file's last-modified time choose the folders instead.
					int year = game.getYear() + 1900;
					int month = game.getMonth() + 1;
					if (year < 1990 || year > 2035 || month < 1 || month > 12) {
						Calendar fileCal = Calendar.getInstance();
						fileCal.setTimeInMillis(file.lastModified());
						dest = new File(dest, "" + fileCal.get(Calendar.YEAR));
						dest.mkdirs();
						dest = new File(dest, "" + (fileCal.get(Calendar.MONTH) + 1));
						dest.mkdirs();
					} else {
						dest = new File(dest, "" + year);
						dest.mkdirs();
						dest = new File(dest, "" + month);
						dest.mkdirs();
					}
					// The hero name comes from the game's hero player, then the game's hero
					// pseudo, then the last hand's hero; dots are stripped, and with no name found
					// the file goes straight into the month folder.
					String pseudo = "";
					PokerPlayer hero = game.getHero();
					if (hero != null) {
						pseudo = hero.getPseudo();
					} else if (game.getPseudoHero() != null && !game.getPseudoHero().isEmpty()) {
						pseudo = game.getPseudoHero();
					} else {
						pseudo = "";
					}

					if (pseudo.isEmpty() && game.getLastHand() != null && game.getLastHand().getHero() != null) {
						pseudo = game.getLastHand().getHero().getPseudo();
					}
					if (!pseudo.isEmpty()) {
						dest = new File(dest, pseudo.replaceAll("\\.", ""));
						dest.mkdirs();
					}
					dest = new File(dest, file.getName());
					SelnolinApplication.getSyncService().copyFile(game, file, dest);
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * This and the following methods up to setLimitKOMessageEverShown pass straight through to the
	 * game service.
	 */
	public boolean checkLimitMTT(PokerGame game, boolean hud) {
		return SelnolinApplication.getGameService().checkLimitMTT(game, hud);
	}

	public boolean checkLimitMTTAux(PokerGame game) {
		return SelnolinApplication.getGameService().checkLimitMTTAux(game);
	}

	public boolean checkLimitCG(PokerGame game, boolean hud) {
		return SelnolinApplication.getGameService().checkLimitCG(game, hud);
	}

	public boolean checkLimitCGAux(PokerGame game) {
		return SelnolinApplication.getGameService().checkLimitCGAux(game);
	}

	public long getSessionErrorId() {
		return SelnolinApplication.getGameService().getSessionsErrorId();
	}

	/**
	 * Flags the current session before the service's counter is incremented, so it needs the
	 * constructor's game.
	 */
	public void incrementSessionErrorId() {
		this.getSession().setTidError(true);
		SelnolinApplication.getGameService().incrementSessionsErrorId();
	}

	public boolean isLimitKOMessageEverShown() {
		return SelnolinApplication.getGameService().isLimitKOMessageEverShown();
	}

	public void setLimitKOMessageEverShown(boolean limitKOMessageEverShown) {
		SelnolinApplication.getGameService().setLimitKOMessageEverShown(limitKOMessageEverShown);
	}

	public void destroy() {

	}

	/**
	 * Removes every occurrence of the five currency markers, so "€12.50" becomes "12.50";
	 * hasCurrencies tests for the same five markers.
	 */
	public String replaceCurrencies(String text) {
		return text.replace("€", "").replace("EUR", "").replace("$", "").replace("£", "").replace("FPP", "");
	}

	public boolean hasCurrencies(String text) {
		return text.contains("€") || text.contains("EUR") || text.contains("$") || text.contains("£")
				|| text.contains("FPP");
	}

	public PokerGame getSession() {
		return game;
	}
}
