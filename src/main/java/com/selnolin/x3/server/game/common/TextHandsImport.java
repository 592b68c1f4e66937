/*
 * Turns plain-text hand histories into hands on the shared game. splitHands cuts the lines into
 * one line list per hand, the room subclass fills the session fields with getSession, and
 * readHands builds each hand with getHand and adds it to the game. loadHands does one full pass
 * over a file and stops early on an unsupported variant or a licence refusal. loadHUDGame is
 * polled on a growing file and keeps hudLinesRead and hudDateLastHand between calls, so only newly
 * completed hands are read. In cash games, a gap of more than ten minutes between hands resets the
 * session but keeps the hero.
 */
package com.selnolin.x3.server.game.common;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables.GameVariant;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for the rooms whose UTF-8 hand histories are plain text, each hand starting with a header
 * line and ending at a blank line. The room reads a session, a hand and a date from the lines.
 */
public abstract class TextHandsImport extends RoomImport {

	/**
	 * Kept so that readHands can rebuild the hero player for this room when it splits a cash
	 * session.
	 */
	private final RoomType roomType;

	/** Lines of the HUD file already read (up to the last complete hand). */
	private int hudLinesRead = 0;

	/** Date of the last hand read from the HUD file, kept between polls. */
	private Timestamp hudDateLastHand = null;

	public TextHandsImport(PokerGame game, RoomType roomType) {
		super(game);
		this.roomType = roomType;
		this.game.setRoomType(roomType);
	}

	/** Whether the line starts a hand. */
	protected abstract boolean isHandHeader(String line);

	/** Session fields from the first hand. */
	protected abstract void getSession(List<List<String>> hands);

	/** The hand of these lines (header first), or null when it is not to be kept. */
	protected abstract PokerHand getHand(List<String> lines, boolean hud);

	/** The date of a hand header, in milliseconds. */
	protected abstract long loadDate(String header);

	/**
	 * Reads the session of the lines and, when the licence allows it, its hands.
	 */
	protected void loadHands(List<String> lines, boolean keepBuffersForHud) {
		List<List<String>> hands = new ArrayList<>();
		splitHands(lines, 0, hands, false);
		if (hands.isEmpty()) {
			return;
		}
		getSession(hands);
		// The variant was set from the first hand by getSession just above, so the whole file is
		// judged by its first hand.
		if (game.getGameVariant() == GameVariant.OTHER_VARIANT) {
			loggerErrorParsingHand("Session of unsupported games", 1);
			return;
		}
		// Cash sessions are checked on the big blind, tournaments on the buy-in.
		boolean licenceOk = game.getSessionType() == 2 ? checkLimitCG(game, keepBuffersForHud) : checkLimitMTT(game, keepBuffersForHud);
		if (!licenceOk) {
			// Session type 1 is logged with its buy-in; any other type is logged with its big
			// blind.
			loggerErrorParsingHand(game.getSessionType() == 1 ? "BUYIN :" + game.getBuyInWithRake() : "bb : " + game.getBbCashGame(), 2);
			return;
		}
		readHands(hands, keepBuffersForHud);
	}

	/**
	 * Reads the hands completed in the file since the previous call (a hand is complete once a
	 * blank line or a next header follows it).
	 */
	public void loadHUDGame(File file) throws Exception {
		try {
			List<String> lines = readLines(file);
			List<List<String>> hands = new ArrayList<>();
			int read = splitHands(lines, hudLinesRead, hands, true);
			if (hands.isEmpty()) {
				return;
			}
			// A tid of 0 means no session has been read yet, so only the first poll that finds a
			// hand fills the session and the file name.
			if (game.getTid() == 0) {
				game.setFileName(file.getAbsolutePath());
				getSession(hands);
			}
			// Counts only the lines added since the previous poll; readHands does not count lines
			// in HUD mode.
			game.addLinesRead(read - hudLinesRead);
			hudLinesRead = read;
			readHands(hands, true);
		} catch (Exception e) {
			// The error is logged and not rethrown, so the polling caller keeps running.
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	private void readHands(List<List<String>> hands, boolean hud) {
		// In HUD mode the gap check goes on from the last hand of the previous poll; a full import
		// starts with no previous date.
		Timestamp dateLastHand = hud ? hudDateLastHand : null;
		for (int i = 0; i < hands.size(); i++) {
			List<String> lines = hands.get(i);
			// A stopped import drops the hands read so far.
			if (!hud && !SelnolinApplication.getGameService().isLoading()) {
				// Clearing the hands here means a stopped import keeps none of this pass's hands.
				game.getHands().clear();
				return;
			}
			if (!hud) {
				game.addLinesRead(lines.size());
			}
			// Example: if the last kept hand started at 20:00:00 and this one starts at 20:10:01,
			// the gap is 601000 ms, more than 600000, so a new session starts. A gap of exactly
			// ten minutes does not start one.
			if (dateLastHand != null && game.getSessionType() == 2
					&& loadDate(lines.get(0)) - dateLastHand.getTime() > 10 * 60 * 1000L) {
				// A pause of more than 10 minutes starts a new cash session.
				if (!hud) {
					// The finished session is saved before the reset, and only in a full import;
					// the HUD keeps its session in memory.
					game.save(1, true);
				}
				// The hero's pseudo is saved before resetSession and applied again after
				// getSession, so the new session keeps the same hero.
				String pseudoHero = game.getPseudoHero();
				game.resetSession();
				// getSession reads the remaining hands from this one on, so the new session takes
				// its header fields from the hand that follows the pause.
				getSession(hands.subList(i, hands.size()));
				game.setPseudoHero(pseudoHero);
				game.setHero(new PokerPlayer(pseudoHero, roomType));
			}
			PokerHand hand = getHand(lines, hud);
			if (hand != null) {
				game.addHand(hand, hud, true);
				// Only kept hands move the last date forward, so a dropped hand never starts or
				// hides a pause.
				dateLastHand = hand.getStartDate();
				if (hud) {
					hudDateLastHand = dateLastHand;
				}
			}
		}
	}

	/**
	 * Cuts the lines into hands, from a header to the next blank line or header.
	 *
	 * @return the index of the first line not taken (the start of an unfinished last hand when
	 *         onlyComplete)
	 */
	private int splitHands(List<String> lines, int from, List<List<String>> hands, boolean onlyComplete) {
		List<String> hand = null;
		int handStart = from;
		for (int i = from; i < lines.size(); i++) {
			// The byte-order mark is removed and the line trimmed, so the header test and the
			// blank-line test also work on the first line of a file saved with a BOM.
			String line = lines.get(i).replace("\uFEFF", "").trim();
			// A header also closes a hand that is still open, even when no blank line came before
			// it.
			if (isHandHeader(line)) {
				if (hand != null) {
					hands.add(hand);
				}
				hand = new ArrayList<>();
				handStart = i;
				hand.add(line);
			} else if (line.isEmpty()) {
				if (hand != null) {
					hands.add(hand);
				}
				// After a blank line, any lines that come before the next header belong to no hand
				// and are ignored.
				hand = null;
			} else if (hand != null) {
				hand.add(line);
			}
		}
		if (hand != null) {
			// When onlyComplete is set, the open last hand is not added and its header index is
			// returned, so the caller reads it again on the next poll.
			if (onlyComplete) {
				return handStart;
			}
			hands.add(hand);
		}
		// Every line was used, including the case where from is already at or past the end.
		return lines.size();
	}

	protected static List<String> readLines(File file) throws Exception {
		// The whole file is read again on each call; the line offset alone decides what is new.
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}
}
