/*
 * Adapts the PokerStars hand-history parser to SwC Poker files by overriding hooks that the base
 * class calls during parsing. These hooks cover header recognition, variant mapping, amount
 * cleanup, and the tournament ID, name, blinds and buy-in taken from the first line. Tournament
 * fields are found from the last " - Level " marker and the ")#" that comes before it. When those
 * markers are missing, each hook falls back to the base implementation. The currency is always
 * UBTC, and buy-in and rake are divided by 100 after base parsing.
 */
package com.selnolin.x3.server.game.swcpoker;

import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.game.pokerstars.PokerStarsImport;
import com.selnolin.x3.server.room.common.RoomVariables;

import java.util.LinkedHashMap;
import java.util.Map;

public class SwcPokerImport extends PokerStarsImport {
	
	/**
	 * Public because MacOSSwcPokerImportService also uses it to find where each hand begins.
	 */
	public static final String FILTER_ENTETE_SWCPOKER = "SwCPoker Hand #";
	private static final String SWC_TOURNAMENT_PREFIX = "Tournament (";
	private static final String SWC_TOURNAMENT_ID = ")#";
	private static final String SWC_LEVEL = " - Level ";
	/**
	 * Keys must equal the variant text left after loadGameVariantSession strips it; "Limit" and
	 * "Fixed Limit" map to the same variant.
	 */
	private static final Map<String, PokerVariables.GameVariant> SWC_VARIANTS = new LinkedHashMap<>();

	static {
		SWC_VARIANTS.put("Hold'em No Limit", PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		SWC_VARIANTS.put("Hold'em Pot Limit", PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
		SWC_VARIANTS.put("Hold'em Limit", PokerVariables.GameVariant.LIMIT_HOLD_EM);
		SWC_VARIANTS.put("Hold'em Fixed Limit", PokerVariables.GameVariant.LIMIT_HOLD_EM);
		SWC_VARIANTS.put("Omaha Pot Limit", PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		SWC_VARIANTS.put("Omaha Limit", PokerVariables.GameVariant.LIMIT_OMAHA);
		SWC_VARIANTS.put("Omaha Fixed Limit", PokerVariables.GameVariant.LIMIT_OMAHA);
	}

	public SwcPokerImport(PokerGame game) {
		super(game);
	}

	@Override
	protected boolean isHandComplete(PokerHand hand, boolean keepBuffersForHud, boolean readToEndOfFile) {
		// A hand counts as complete once summary loading has begun. When HUD buffers are kept
		// while reading to the end of file, it never counts as complete here.
		return hand.isSummaryIsLoading() && (!keepBuffersForHud || !readToEndOfFile);
	}

	@Override
	protected boolean isWrittenWhilePlayed() {
		// Tells the base parser that files grow during play.
		return true;
	}

	@Override
	protected boolean mayStartInsideAHand() {
		// Parsing may begin partway through a hand, for example in a file that is still being
		// written.
		return true;
	}

	@Override
	protected RoomVariables.RoomType getImportRoomType() {
		return RoomVariables.RoomType.SWCPOKER;
	}

	@Override
	protected boolean isEntete(String line) {
		return line.contains(FILTER_ENTETE_SWCPOKER);
	}

	@Override
	protected boolean setLanguageParsing(String firstLine, String secondLine) {
		// A SwC header followed by a line containing "Table" is accepted without the base language
		// detection.
		if (firstLine.contains(FILTER_ENTETE_SWCPOKER) && secondLine.contains("Table")) {
			return true;
		} else {
			return super.setLanguageParsing(firstLine, secondLine);
		}
	}

	@Override
	protected void loadGameVariantSession(String line) {
		// Example: "10+20 Hold'em No Limit (1/2)" loses "(1/2)" and the trailing space, then the
		// leading "10+20 ", which leaves "Hold'em No Limit".
		String variant = line.replaceFirst("\\([^)]*\\)\\s*$", "").trim()
				.replaceFirst("^[\\d,.]+(?:\\+[\\d,.]+)*\\s+", "");
		PokerVariables.GameVariant gameVariant = SWC_VARIANTS.get(variant);
		// Text not in SWC_VARIANTS maps to OTHER_VARIANT.
		game.setGameVariant(gameVariant == null ? PokerVariables.GameVariant.OTHER_VARIANT : gameVariant);
	}

	@Override
	protected float FormatAmount(String value) throws Exception {
		// Commas are treated as thousands separators, so "1,250" reaches the base parser as
		// "1250".
		return super.FormatAmount(value.replace(",", ""));
	}

	@Override
	protected long loadGameIDTournament(String line) {
		int idMarker = indexOfTournamentId(line);
		// The ID runs from ")#" to the next comma. For example, "Tournament (Daily)#123, ... -
		// Level 2 (10/20)" gives "123".
		int idEnd = idMarker == -1 ? -1 : line.indexOf(",", idMarker);
		if (idEnd != -1) {
			try {
				return Long.parseLong(line.substring(idMarker + SWC_TOURNAMENT_ID.length(), idEnd).trim());
			} catch (NumberFormatException e) {
				// Fall back to the generic PokerStars parsing.
			}
		}
		return super.loadGameIDTournament(line);
	}

	@Override
	protected String getBlindsTournament(String bufferFirstLine) {
		// Blinds are the parenthesised text after the last " - Level ", so " - Level 3 (25/50)"
		// yields "25/50".
		int levelIndex = bufferFirstLine.lastIndexOf(SWC_LEVEL);
		int blindsStart = levelIndex == -1 ? -1 : bufferFirstLine.indexOf(" (", levelIndex);
		int blindsEnd = blindsStart == -1 ? -1 : bufferFirstLine.indexOf(")", blindsStart);
		if (blindsEnd == -1) {
			return super.getBlindsTournament(bufferFirstLine);
		}
		return bufferFirstLine.substring(blindsStart + " (".length(), blindsEnd);
	}

	@Override
	protected PokerVariables.Currency getCurrency(String text) {
		// The currency is fixed no matter what the text says.
		return PokerVariables.Currency.UBTC;
	}

	@Override
	protected void loadBuyInRakeAndCurrency(String line) {
		int idMarker = indexOfTournamentId(line);
		// The base parser sees only the text from ")#" onward, which keeps the tournament name out
		// of buy-in parsing.
		super.loadBuyInRakeAndCurrency(idMarker == -1 ? line : line.substring(idMarker));
		// For example, a parsed buy-in of 500 becomes 5.0. Rake is rescaled only when it is
		// positive.
		game.setBuyInWithRake(game.getBuyInWithRake() / 100f);
		if (game.getRake() > 0f) {
			game.setRake(game.getRake() / 100f);
		}
	}

	@Override
	protected String getTournamentName(String bufferFirstLine) {
		int nameStart = bufferFirstLine.indexOf(SWC_TOURNAMENT_PREFIX);
		int idMarker = indexOfTournamentId(bufferFirstLine);
		// Requires ")#" to come after "Tournament (", so "Tournament (Daily 50)#123" yields "Daily
		// 50".
		if (nameStart != -1 && idMarker > nameStart) {
			String tournamentName = bufferFirstLine
					.substring(nameStart + SWC_TOURNAMENT_PREFIX.length(), idMarker)
					.trim();
			// For two-seat tables the name is also stored as the temporary tid.
			if (game.getNbSeats() == 2) {
				game.setTidTemp(tournamentName);
			}
			return tournamentName;
		}
		return super.getTournamentName(bufferFirstLine);
	}

	private int indexOfTournamentId(String line) {
		int levelIndex = line.lastIndexOf(SWC_LEVEL);
		// The search runs backwards from the last Level marker, so a ")#" after it is ignored; it
		// returns -1 when there is no Level marker.
		return levelIndex == -1 ? -1 : line.lastIndexOf(SWC_TOURNAMENT_ID, levelIndex);
	}

}
