/*
 * Holds the summary of one poker session: its identity, room, currency, variant, buy-in, rake,
 * rebuys, results and hero figures, shown as table content. An instance is built empty, from a
 * PokerGame (which copies only a few identity fields), or as a copy of another instance. Net gain,
 * amount spent, game format, jackpot multiplier and icon paths are worked out from the fields on
 * each call. Two values are loaded lazily from application services and then kept: the space KO
 * multipliers, which are loaded only after init, and the last hand summary. init also registers
 * the object with the game service.
 */
package com.selnolin.x3.common.poker;

import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.common.SpaceKoMultipliers;
import com.selnolin.x3.server.room.common.RoomVariables;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class SimplePokerGame extends TableContent implements FilterVariables {
	/**
	 * Bit flags for modifiedFields: each is a power of two, so several combine with OR, for
	 * example MODIFIED_BUYIN | MODIFIED_RAKE = 5, and each can be tested with AND.
	 */
	public static final int MODIFIED_BUYIN = 1;
	public static final int MODIFIED_CURRENCY = 2;
	public static final int MODIFIED_RAKE = 4;
	public static final int MODIFIED_GAIN = 8;
	public static final int MODIFIED_REBUY_AMOUNT = 16;
	public static final int MODIFIED_NB_REBUYS = 32;
	public static final int MODIFIED_PLAYERS = 64;
	public static final int MODIFIED_PLACE = 128;
	public static final int MODIFIED_NAME = 256;
	public static final int MODIFIED_SPECIALTY = 512;
	public static final int MODIFIED_STRUCTURE = 1024;
	public static final int MODIFIED_PRIZEPOOL = 2048;
	/**
	 * Bitmask of MODIFIED_* flags; this class only stores it, and the setter replaces the whole
	 * mask.
	 */
	private int modifiedFields = 0;


	private int id;
	private long tid;
	private RoomVariables.RoomType roomType;
	public int getModifiedFields() {
		return modifiedFields;
	}
	public void setModifiedFields(int modifiedFields) {
		this.modifiedFields = modifiedFields;
	}
	private List<File> files = new ArrayList<File>();
	private PokerVariables.Currency currency;
	private boolean heroData = false;
	private PokerVariables.GameVariant gameVariant = PokerVariables.GameVariant.NO_LIMIT_HOLD_EM;
	/**
	 * The default GLOBAL (0) is neither TOURNAMENT nor CASHGAME, so getNetGain works out a
	 * tournament-style result while getAmountSpent returns 0.
	 */
	private int sessionType = PokerVariables.GLOBAL;
	private GameSpecialty gameSpecialty = GameSpecialty.FREEZEOUT_TYPE;
	private String name = "";
	private float sbCashGame;
	private float bbCashGame;
	private int structureType = -1;
	private float buyInWithRake;
	private int nbSeats;
	private Timestamp startDate = null;
	private Timestamp endDate = null;
	private int nbPlayers;
	private int nbHands;
	private float rake;
	private float rebuy;
	private float prizepool;
	private String pseudoHero = "";
	private int category = -1;
	/**
	 * finish and gain start at -1, so hasDataProblem reports a new game until real values are set.
	 */
	private int finish = -1;
	private float gain = -1;
	private float totalBounty = -1;
	private boolean bookmark = false;
	private boolean notes = false;

	private int heroId = -1;
	// Gains
	private float netChips = 0f;
	private float netChipsEV = 0f;
	private float netChipsVsHero = 0f;
	private int nbRebuys = 0;
	private int lastHandId = 0;
	private float heroStartingStack = 0f;
	private float amountGlobal = 0f;

	private int levelStart = 0;
	private int levelEntry = 0;

	private int levelEnd = 0;

	/**
	 * Copies only id, unique id, session type, hero name and hero flag; every other field keeps
	 * its default.
	 */
	public SimplePokerGame(PokerGame game) {
		id = game.getId();
		setUniqueId(game.getUniqueId());
		sessionType = game.getSessionType();
		pseudoHero = game.getPseudoHero();
		heroData = game.isHeroData();

	}

	public SimplePokerGame() {

	}

	/**
	 * Field-by-field copy. sbCashGame, tid, amountGlobal, the level fields, the unique id and
	 * modifiedFields are not copied and keep their defaults.
	 */
	public SimplePokerGame(SimplePokerGame game) {
		id = game.id;
		roomType = game.roomType;
		startDate = game.getStartDate();
		endDate = game.getEndDate();
		nbPlayers = game.nbPlayers;
		prizepool = game.prizepool;
		nbSeats = game.nbSeats;
		buyInWithRake = game.buyInWithRake;
		rake = game.rake;
		rebuy = game.rebuy;
		currency = game.currency;
		gameVariant = game.gameVariant;
		sessionType = game.sessionType;
		gameSpecialty = game.gameSpecialty;
		name = game.name;
		bbCashGame = game.bbCashGame;
		nbHands = game.nbHands;
		pseudoHero = game.pseudoHero;
		heroData = game.isHeroData();
		structureType = game.getStructureType();
		category = game.getCategory();
		finish = game.getFinish();
		gain = game.getGain();
		totalBounty = game.getTotalBounty();
		bookmark = game.isBookmark();
		notes = game.isNotes();

		heroId = game.getHeroId();

		netChips = game.getNetChips();
		netChipsEV = game.getNetChipsEV();
		netChipsVsHero = game.getNetChipsVsHero();
		nbRebuys = game.getNbRebuys();

		// The list reference itself is assigned, so both objects share one file list.
		files = game.getFiles();

		lastHandId = game.getLastHandId();
		heroStartingStack = game.getHeroStartingStack();
	}

	public int getLastHandId() {
		return lastHandId;
	}

	public void setLastHandId(int lastHandId) {
		this.lastHandId = lastHandId;
	}

	@Override
	public boolean isHeroData() {
		return heroData;
	}

	@Override
	public void setHeroData(boolean heroData) {
		this.heroData = heroData;
	}

	public boolean isBookmark() {
		return bookmark;
	}

	public void setBookmark(boolean bookmark) {
		this.bookmark = bookmark;
	}

	public boolean hasNotes() {
		return notes;
	}

	public void setNotes(boolean notes) {
		this.notes = notes;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public float getRebuy() {
		return rebuy;
	}

	public void setRebuy(float rebuy) {
		this.rebuy = rebuy;
	}

	public String getPseudoHero() {
		return pseudoHero;
	}

	public void setPseudoHero(String pseudoHero) {
		this.pseudoHero = pseudoHero;
	}

	public float getRake() {
		return rake;
	}

	public void setRake(float rake) {
		this.rake = rake;
	}

	public float getPrizepool() {
		return prizepool;
	}

	public void setPrizepool(float prizepool) {
		this.prizepool = prizepool;
	}

	public int getNbHands() {
		return nbHands;
	}

	public void setNbHands(int nbHands) {
		this.nbHands = nbHands;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	/**
	 * Keeps the earliest start date unless newDate forces a replacement. For example, with 10:00
	 * stored, 09:00 replaces it, while 11:00 replaces it only when newDate is true; the first call
	 * always stores the value.
	 */
	public void setStartDate(Timestamp startDate, boolean newDate) {
		if (this.startDate == null) {
			this.startDate = startDate;
		} else {
			if (newDate || this.startDate.after(startDate)) {
				this.startDate = startDate;
			}
		}
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

	public int getNbPlayers() {
		return nbPlayers;
	}

	public void setNbPlayers(int nbPlayers) {
		this.nbPlayers = nbPlayers;
	}

	/**
	 * Flags a game with negative gain or buy-in, or a tournament with no finishing place (finish ≤
	 * 0); with the default gain of -1 a fresh game is always flagged.
	 */
	public boolean hasDataProblem() {
		return (getGain() < 0 || getBuyInWithRake() < 0 || (getSessionType() == PokerVariables.TOURNAMENT && getFinish() <= 0));
	}

	public ImageIcon getIcon() {
		ImageIcon icon = XImageIcon.getIcon(new String("/images/sites/icons/" + getRoomType() + ".png"));
		return icon;
	}

	public ImageIcon getBigIcon() {
		// Returns null when the room type is not set, instead of building a path from it.
		if (getRoomType().isSet()) {
			ImageIcon icon = XImageIcon.getIcon(new String("/images/sites/icons/32x32/" + getRoomType() + ".png"));
			return icon;
		} else {
			return null;
		}
	}

	/**
	 * Exactly 2 seats is heads-up, and any other count up to 6 is short-handed, including the
	 * default 0; for example, 9 seats gives FULL_RING.
	 */
	public PokerVariables.GameFormat getGameFormat() {
		int seats = getNbSeats();
		if (seats == 2) {
			return PokerVariables.GameFormat.HEADS_UP;
		} else if (seats <= 6) {
			return PokerVariables.GameFormat.SHORT_HANDED;
		}
		return PokerVariables.GameFormat.FULL_RING;
	}

	public ImageIcon getGameFormatIcon() {
		// GameFormat.toString gives the id, so a full-ring game resolves to
		// "/images/sessions/format/3.png".
		ImageIcon icon = XImageIcon.getIcon(new String("/images/sessions/format/" + getGameFormat() + ".png"));
		return icon;
	}

	public ImageIcon getGameVariantIcon() {
		ImageIcon icon = XImageIcon.getIcon(new String("/images/sessions/variant/" + getGameVariant() + ".png"));
		return icon;
	}

	public ImageIcon getStructureIcon() {
		// An unset structureType of -1 gives the path ".../structure/-1.png".
		ImageIcon icon = XImageIcon.getIcon(new String("/images/sessions/structure/" + getStructureType() + ".png"));
		return icon;
	}

	public ImageIcon getSpecialTypeIcon() {
		ImageIcon icon = XImageIcon.getIcon(new String("/images/sessions/specialty/" + getGameSpecialty() + ".png"));
		return icon;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public PokerVariables.Currency getCurrency() {
		return currency;
	}

	public void setCurrency(PokerVariables.Currency currency) {
		this.currency = currency;
	}

	public PokerVariables.GameVariant getGameVariant() {
		return gameVariant;
	}

	public void setGameVariant(PokerVariables.GameVariant gameVariant) {
		this.gameVariant = gameVariant;
	}

	public int getSessionType() {
		return sessionType;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	public GameSpecialty getGameSpecialty() {
		return gameSpecialty;
	}

	public void setGameSpecialty(GameSpecialty gameSpecialty) {
		this.gameSpecialty = gameSpecialty;
	}

	// Names prefixed with "HUD:" are returned without the prefix
	public String getName() {
		if (!name.startsWith("HUD:")) {
			return name;
		} else {
			// Drops the four characters of the "HUD:" prefix.
			return name.substring(4);
		}
	}

	/**
	 * Non-HUD names that start with "[" and contain "]" get every bracket replaced so that
	 * bracketed text is bold, for example "[Daily] Main" becomes "[<b>Daily</b>] Main"; HUD names
	 * come back stripped of the prefix, with no markup.
	 */
	public String getHTMLName() {
		if (!name.startsWith("HUD:")) {
			if (name.startsWith("[") && name.contains("]")) {
				return name.replace("[", "[<b>").replace("]", "</b>]");
			} else {
				return name;
			}
		}
		return name.substring(4);
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getSbCashGame() {
		return sbCashGame;
	}

	public void setSbCashGame(float sbCashGame) {
		this.sbCashGame = sbCashGame;
	}

	public float getBbCashGame() {
		return bbCashGame;
	}

	public void setBbCashGame(float bbCashGame) {
		this.bbCashGame = bbCashGame;
	}

	public RoomVariables.RoomType getRoomType() {
		return roomType;
	}

	public void setRoomType(RoomVariables.RoomType roomType) {
		this.roomType = roomType;
	}

	public int getStructureType() {
		return structureType;
	}

	public void setStructureType(int structureType) {
		this.structureType = structureType;
	}

	public float getBuyInWithRake() {
		return buyInWithRake;
	}

	public void setBuyInWithRake(float buyInWithRake) {
		this.buyInWithRake = buyInWithRake;
	}

	public int getNbSeats() {
		return nbSeats;
	}

	public void setNbSeats(int nbSeats) {
		this.nbSeats = nbSeats;
	}

	public int getFinish() {
		return finish;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public float getGain() {
		return gain;
	}

	public void setGain(float gain) {
		this.gain = gain;
	}

	@Override
	public void init() {
		super.init();
		// Registers this object with the game service after the superclass init; getSpaceKo loads
		// nothing until isInited reports true.
		SelnolinApplication.getGameService().setSimpleGame(this);
	}

	@Override
	public boolean equals(Object session) {
		// Equality needs a positive id that matches, so two games with id 0, or even one with
		// itself, are not equal; a PokerGame with the same positive id also counts as equal.
		if (session != null && this != null && session instanceof SimplePokerGame) {
			SimplePokerGame newSession = (SimplePokerGame) session;
			return (getId() > 0 && newSession.getId() == getId());
		} else if (session != null && this != null && session instanceof PokerGame) {
			PokerGame newSession = (PokerGame) session;
			return (getId() > 0 && newSession.getId() == getId());
		} else {
			return false;
		}
	}

	public int getHeroId() {
		return heroId;
	}

	public void setHeroId(int heroId) {
		this.heroId = heroId;
	}

	public float getTotalBounty() {
		return totalBounty;
	}

	public void setTotalBounty(float totalBounty) {
		this.totalBounty = totalBounty;
	}

	public float getNetChips() {
		return netChips;
	}

	public void setNetChips(float netChips) {
		this.netChips = netChips;
	}

	public float getNetChipsEV() {
		return netChipsEV;
	}

	public void setNetChipsEV(float netChipsEV) {
		this.netChipsEV = netChipsEV;
	}

	public float getNetChipsVsHero() {
		return netChipsVsHero;
	}

	public void setNetChipsVsHero(float netChipsVsHero) {
		this.netChipsVsHero = netChipsVsHero;
	}

	public int getNbRebuys() {
		return nbRebuys;
	}

	public void setNbRebuys(int nbRebuys) {
		this.nbRebuys = nbRebuys;
	}

	/**
	 * Cash games return netChips. Other session types subtract the cost from gain: the buy-in plus
	 * the number of rebuys times the rebuy price, or times the buy-in when no rebuy price is set.
	 * For example, gain 30, buy-in 10 and 2 rebuys at 5 give 30 - 20 = 10. A negative buy-in gives
	 * 0.
	 */
	public float getNetGain() {
		if (getSessionType() == PokerVariables.CASHGAME) {
			return getNetChips();
		} else {
			if (getBuyInWithRake() >= 0) {
				float amount = getBuyInWithRake();

				if (getRebuy() > 0) {
					amount = amount + getNbRebuys() * getRebuy();
				} else {
					amount = amount + getNbRebuys() * getBuyInWithRake();
				}

				return getGain() - amount;
			} else {
				return 0;
			}
		}
	}

	public boolean isNotes() {
		return notes;
	}

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public float getAmountGlobal() {
		return amountGlobal;
	}

	public void setAmountGlobal(float amountGlobal) {
		this.amountGlobal = amountGlobal;
	}

	public float getHeroStartingStack() {
		return heroStartingStack;
	}

	public void setHeroStartingStack(float heroStartingStack) {
		this.heroStartingStack = heroStartingStack;
	}

	public int getLevelStart() {
		return levelStart;
	}

	public void setLevelStart(int levelStart) {
		this.levelStart = levelStart;
	}

	public int getLevelEntry() {
		return levelEntry;
	}

	public void setLevelEntry(int levelEntry) {
		this.levelEntry = levelEntry;
	}

	public int getLevelEnd() {
		return levelEnd;
	}

	public void setLevelEnd(int levelEnd) {
		this.levelEnd = levelEnd;
	}

	private SpaceKoMultipliers spaceKo = null;
	private boolean spaceKoRead = false;

	public SpaceKoMultipliers getSpaceKo() {
		// Loads at most once, and only after init. Calls made before init return null without
		// setting the flag, so a later call tries again; after the first load the result is kept,
		// even when it is null because the game is not a space KO tournament.
		if (!spaceKoRead && isInited()) {
			spaceKoRead = true;
			if (sessionType == PokerVariables.TOURNAMENT && gameSpecialty == GameSpecialty.SPACE_KO_TYPE) {
				spaceKo = SpaceKoMultipliers.getGame(getUniqueId(), heroData);
			}
		}
		return spaceKo;
	}

	// Prize pool to buy-in ratio of jackpot games, rounded to two decimals
	public float getSpinX() {
		// The ratio is rounded to hundredths, for example prize pool 12.345 over buy-in 1 gives
		// round(1234.5) = 1235, so 12.35; non-jackpot games and games without a positive buy-in
		// and prize pool give 0.
		boolean jackpot = (gameSpecialty == GameSpecialty.JACKPOT_TYPE || gameSpecialty == GameSpecialty.JACKPOT_KO_TYPE || gameSpecialty == GameSpecialty.JACKPOT_STEP_TYPE);
		if (jackpot && getBuyInWithRake() > 0 && getPrizepool() > 0) {
			return Math.round(getPrizepool() / getBuyInWithRake() * 100) / (float) 100.0;
		}
		return 0;
	}

	public static String getSpinXText(float spinX) {
		if (spinX <= 0)
			return "-";
		// Building the BigDecimal from the float's string form lets stripTrailingZeros turn 5.0
		// into "x5" while keeping 12.5 as "x12.5"; zero or negative values show "-".
		return "x" + new BigDecimal(String.valueOf(spinX)).stripTrailingZeros().toPlainString();
	}

	public int getGameLimitDetails() {
		if (getSessionType() == PokerVariables.CASHGAME) {
			// Cash games are classed by big blind, and every other session type by buy-in, each
			// against the limits configuration for its session type.
			return SelnolinApplication.getGameService().getLimitsconfiguration(PokerVariables.CASHGAME).getLimitDetails(getBbCashGame());
		} else {
			return SelnolinApplication.getGameService().getLimitsconfiguration(PokerVariables.TOURNAMENT).getLimitDetails(getBuyInWithRake());
		}
	}

	/**
	 * Uses the same cost formula as getNetGain but counts only TOURNAMENT sessions; cash and
	 * GLOBAL sessions give 0.
	 */
	public float getAmountSpent() {
		if (getSessionType() == PokerVariables.TOURNAMENT) {
			if (getBuyInWithRake() >= 0) {
				float amount = getBuyInWithRake();

				if (getRebuy() > 0) {
					amount = amount + getNbRebuys() * getRebuy();
				} else {
					amount = amount + getNbRebuys() * getBuyInWithRake();
				}

				return amount;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	public List<File> getFiles() {
		return files;
	}

	public void setFiles(List<File> files) {
		this.files = files;
	}

	/**
	 * Cached result of getSimpleHand, reachable from the same package.
	 */
	SimplePokerHand lastHandSummary = null;

	public SimplePokerHand getSimpleHand() {
		// Loaded once. The default lastHandId of 0 passes the >= 0 test, so it is fetched from the
		// hand service, and the fetch also overwrites sbCashGame with that hand's small blind. A
		// negative id gives an empty placeholder hand with an empty card list.
		if (lastHandSummary == null) {
			if (getLastHandId() >= 0) {
				lastHandSummary = SelnolinApplication.getHandService().getSimpleHandSummary(getLastHandId(), getHeroId(), getSessionType(), heroData);
				setSbCashGame(lastHandSummary.getSmallBlind());
			} else {
				lastHandSummary = new SimplePokerHand();
				lastHandSummary.setPlayerCards(new ArrayList<>());
			}
		}
		return lastHandSummary;
	}
}
