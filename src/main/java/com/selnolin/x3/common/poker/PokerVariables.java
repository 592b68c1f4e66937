/*
 * Integer-coded enumerations for poker sessions, plus int constants that classify a session as
 * global, tournament or cash game. Each enum constant carries a numeric id, and its toString
 * returns only that id as text, so joining a constant into a string yields its number. Each static
 * get(int) maps a stored id back to a constant and returns a default instead of null when no id
 * matches. GameVariant links each variant to a GameType, and Currency maps each currency to a
 * broader Money category.
 */
package com.selnolin.x3.common.poker;

import java.util.ArrayList;
import java.util.List;

public interface PokerVariables {
	/**
	 * GLOBAL and ALL share the value 0, so a session type of 0 can stand for either.
	 */
	int GLOBAL = 0;
	int ALL = 0;
	int TOURNAMENT = 1;
	int CASHGAME = 2;

	public static enum GameType {
		OTHER(0), HOLDEM(1), OMAHA(2);

		private final int id;

		GameType(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		/**
		 * Gives the bare id, for example "1" for HOLDEM, because callers put constants straight
		 * into image paths.
		 */
		public String toString() {
			return "" + getId();
		}
	}

	public static enum GameVariant {
		NO_LIMIT_HOLD_EM(1, GameType.HOLDEM), LIMIT_HOLD_EM(2, GameType.HOLDEM), POT_LIMIT_HOLD_EM(3, GameType.HOLDEM), LIMIT_OMAHA(4, GameType.OMAHA), POT_LIMIT_OMAHA(5,
				GameType.OMAHA), OTHER_VARIANT(6, GameType.OTHER);

		private final int id;
		private final GameType gameType;

		GameVariant(int id, GameType gameType) {
			this.id = id;
			this.gameType = gameType;
		}

		public int getId() {
			return id;
		}

		public GameType getGameType() {
			return gameType;
		}

		public String toString() {
			return "" + getId();
		}

		/**
		 * Relies on id order: ids 1 to 3 are the hold'em variants, so OMAHA variants (4, 5) and
		 * OTHER_VARIANT (6) give false.
		 */
		public boolean isHoldem() {
			return getId() <= POT_LIMIT_HOLD_EM.getId();
		}

		/**
		 * True only for ids 4 and 5, which are the two Omaha variants.
		 */
		public boolean isOmaha() {
			return getId() > POT_LIMIT_HOLD_EM.getId() && getId() <= POT_LIMIT_OMAHA.getId();
		}

		public static GameVariant get(int id) {
			for (GameVariant variant : values()) {
				if (variant.getId() == id) {
					return variant;
				}
			}
			// An unknown id, for example 0, gives OTHER_VARIANT rather than null.
			return OTHER_VARIANT;
		}

		/**
		 * Builds a new list on each call, in declaration order, leaving out OTHER_VARIANT.
		 */
		public static List<GameVariant> getVariants() {
			List<GameVariant> variants = new ArrayList<GameVariant>();

			for (GameVariant variant : values()) {
				if (variant != OTHER_VARIANT) {
					variants.add(variant);
				}
			}

			return variants;
		}
	}

	public static enum GameFormat {
		HEADS_UP(1), SHORT_HANDED(2), FULL_RING(3);

		private final int id;

		GameFormat(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		public String toString() {
			return "" + getId();
		}

		public static GameFormat get(int id) {
			for (GameFormat format : values()) {
				if (format.getId() == id) {
					return format;
				}
			}
			// An unknown id falls back to HEADS_UP.
			return HEADS_UP;
		}

	}

	public static enum Currency {
		/**
		 * FREEROLL and UNKNOWN both use id -2, so get(-2) always returns FREEROLL, the first match
		 * in declaration order.
		 */
		PLAYMONEY(-3, false), FREEROLL(-2, false), UNKNOWN(-2, false), FPP(0, false), EURO(1, true, "€", "eur"), DOLLAR(2, true, "$", "usd"), STERLING(3, true, "£", "gbp"), YEN(4, true, "¥", "jpy"), CHP(5, true, "₮", "chp"), UBTC(6, true, "µBTC", "btc");

		private final int id;
		private final boolean realMoney;
		private final String text;
		/**
		 * Not final; the two-argument constructor never sets it, so it stays null for PLAYMONEY,
		 * FREEROLL, UNKNOWN and FPP.
		 */
		private String exchangeName;

		Currency(int id, boolean realMoney, String text, String exchangeName) {
			this.id = id;
			this.realMoney = realMoney;
			this.text = text;
			this.exchangeName = exchangeName;
		}

		Currency(int id, boolean realMoney) {
			this.id = id;
			this.realMoney = realMoney;
			this.text = "";
		}

		public String getExchangeName() {
			return exchangeName;
		}

		public int getId() {
			return id;
		}

		public boolean isRealMoney() {
			return realMoney;
		}

		public boolean isNotRealMoney() {
			return !realMoney;
		}

		public String getText() {
			return text;
		}

		/**
		 * Compares raw ids: 0 (FPP) gives Money.FPP, -3 (PLAYMONEY) gives Money.PLAYMONEY, and
		 * every other currency, including FREEROLL and UNKNOWN, gives CASH.
		 */
		public Money getMoney() {
			if (id == 0) {
				return Money.FPP;
			}
			if (id == -3) {
				return Money.PLAYMONEY;
			}
			return Money.CASH;
		}

		public String toString() {
			return "" + getId();
		}

		public static Currency get(int id) {
			for (Currency currency : values()) {
				if (currency.getId() == id) {
					return currency;
				}
			}
			// An unknown id falls back to PLAYMONEY.
			return PLAYMONEY;
		}
	}

	public static enum Step {
		NONE(-1), PREFLOP(0), FLOP(1), TURN(2), RIVER(3), SHOWDOWN(4), SUMMARY(5), INIT(6);

		private final int id;

		Step(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		public String toString() {
			return "" + getId();
		}

		public static Step get(int id) {
			for (Step action : values()) {
				if (action.getId() == id) {
					return action;
				}
			}
			return NONE;
		}

		/**
		 * Returns every step except NONE, so SUMMARY and INIT are included.
		 */
		public static List<Step> getSteps() {
			List<Step> positions = new ArrayList<Step>();

			for (Step position : values()) {
				if (position != NONE) {
					positions.add(position);
				}
			}

			return positions;
		}
	}

	public static enum Position {
		NONE(0), SMALL_BLIND(1), BIG_BLIND(2), UTG(3), UTG_PLUS_1(4), UTG_PLUS_2(5), UTG_PLUS_3(6), UTG_PLUS_4(7), HIJACK(8), CUTOFF(9), BUTTON(10);

		private final int id;

		Position(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		public String toString() {
			return "" + getId();
		}

		public static Position get(int id) {
			for (Position action : values()) {
				if (action.getId() == id) {
					return action;
				}
			}
			// An unknown id falls back to NONE, which getPositions leaves out.
			return NONE;
		}

		public static List<Position> getPositions() {
			List<Position> positions = new ArrayList<Position>();

			for (Position position : values()) {
				if (position != NONE) {
					positions.add(position);
				}
			}

			return positions;
		}
	}

	public static enum Money {
		CASH(1), FPP(2), PLAYMONEY(3);

		private final int id;

		Money(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		public String toString() {
			return "" + getId();
		}

		public static Money get(int id) {
			for (Money action : values()) {
				if (action.getId() == id) {
					return action;
				}
			}
			// An unknown id falls back to CASH.
			return CASH;
		}
	}

}
