/*
 * Holds one poker player's data at two levels. The first is the hand in progress: hole cards,
 * chips invested on each street, action statistics and how far the player went. The second is the
 * session or tournament: net chips, EV, big-blind counts, rebuys, finish and gains. Callers fill
 * the hand fields through setters and increment methods, and derived getters such as
 * getHandResult, getInvestCategory, getZone and getHoleCardsValue turn them into codes for
 * statistics and filters. Session helpers take a PokerGame and compute spending, net gain, ROI and
 * hourly rates from its buy-in, rebuy, type and dates. Two players are equal when they share a
 * positive id, or else the same pseudo and room type, and a one-line text format lets a player be
 * written to a log and rebuilt from it.
 */
package com.selnolin.x3.common.poker;

import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Implementing the statistic and filter variable interfaces makes their constants usable here
 * without qualification.
 */
public class PokerPlayer extends TableContent implements StatisticVariables, FilterVariables {

	/**
	 * Stays REPLAYER until a constructor or setRoomType sets the real room. It matters for
	 * equality, because pseudo plus room type identify a player when no id is set.
	 */
	private RoomVariables.RoomType roomType = RoomVariables.RoomType.REPLAYER;

	private PokerVariables.GameFormat gameFormat = null;
	
	private int sessionType = 0;
	
	private int variant = 0;

	private int category; // session category

	private int manualCategory; // session category manually set
	
	private boolean perso = false;
	
	private boolean used = false;

	/**
	 * Stays -1 until a stored id is assigned. equals only trusts ids above zero, so players
	 * without an id compare by pseudo and room type.
	 */
	private int id = -1;

	private String pseudo = "";

	private float netChips;

	private float netChipsSession;

	private float netChipsWithShowdown;

	private float netChipsVsHero;

	/**
	 * Rounded to two decimals whenever it is written through setChips.
	 */
	private float chips;

	/**
	 * Only the seat constructor and the copy constructor set this, and no setter exists. Players
	 * built from a log line or by name keep zero here.
	 */
	private float startingChips;

	private int nbHandsPlayed;

	private float netChipsEV;
	
	private Zone zone;
	
	private int seat;

	private PokerVariables.Position position = PokerVariables.Position.NONE;

	// hole cards (pocket)
	private List<PokerCard> cards;

	public static final int FIVE_BET_FACED = 1;
	
	public static final int FIVE_BET_FOLDED = 2;

	// rebuys
	private int nbRebuys;

	// addons
	private int nbAddons;

	// finish position
	private int finish;
	
	// amount of money won at end of tournament
	private float rawGain;
	
	private float ticket;
	
	// chips won during the hand (gain)
	private float chipsWon = 0;

	private float chipsWonEV = 0;

	private boolean smallBlind = false;

	private boolean bigBlind = false;

	/**
	 * Once this is anything but EMPTY, getHandResult returns it unchanged and ignores the showdown
	 * and street flags.
	 */
	private HandFinalResult foldedResult = HandFinalResult.EMPTY;

	private int handRankFlop;

	private int handRankTurn;

	private int handRankRiver;
	
	private float percentage = 0;
	
	private float cashgameHandRake = 0;
	
	private float bounty = 0;
	
	private String sessionName = "";
	
	private int sessionId = 0;
	
	private boolean winnerOfHand = false;

	// game sessions where the player meet
	private final List<Integer> sessionIds = new ArrayList<Integer>();

	private float heroBbNet = 0;

	private float heroBbNetEv = 0;

	private float amountWon = 0;

	private int money = 0;

	private float totalBounty = 0;
	
	private boolean atFlop = false;

	private boolean atTurn = false;

	private boolean atRiver = false;

	private boolean atShowDown = false;

	// hand winner (can be several people for one hand)
	private boolean handWinner = false;

	/**
	 * Investments per street. addTotalBet routes each bet to one of these five, getTotalBet sums
	 * them, and getInvested(PREFLOP) returns init plus preflop together.
	 */
	private float investInit = 0;
	
	private float investPreflop = 0;

	private float investFlop = 0;

	private float investTurn = 0;

	private float investRiver = 0;

	private VsPosition vsPosition = VsPosition.NONE;
	
	private int preflop_global = -1;

	private Statistic preflopFirstAction = Statistic.empty;

	private Statistic preflopSecondAction = Statistic.empty;
	
	private Statistic flopFirstAction = Statistic.empty;

	private Statistic flopSecondAction = Statistic.empty;

	private Statistic turnFirstAction = Statistic.empty;

	private Statistic turnSecondAction = Statistic.empty;

	private Statistic riverFirstAction = Statistic.empty;

	private Statistic riverSecondAction = Statistic.empty;

	private StreetContext postflopStreetContext = StreetContext.CONTEXT_EMPTY;

	private boolean fourBettor = false;

	private int fiveBetAnswer = 0;
	
	private boolean preflopFirstActionCouldRaise = true;
	
	private boolean preflopSecondActionCouldRaise = true;

	private boolean flopFirstActionCouldRaise = true;
	
	private boolean flopSecondActionCouldRaise = true;
	
	private boolean turnFirstActionCouldRaise = true;
	
	private boolean turnSecondActionCouldRaise = true;
	
	private boolean riverFirstActionCouldRaise = true;
	
	private boolean riverSecondActionCouldRaise = true;
	
	private PreflopContext preflopFirstActionContext = PreflopContext.EMPTY;

	private PreflopContext2 preflopSecondActionContext = PreflopContext2.EMPTY;
	
	private Amount amountPreflop1 = Amount.AMOUNT0;

	private Amount amountPreflop2 = Amount.AMOUNT0;

	private Amount amountPreflop3 = Amount.AMOUNT0;

	private Amount amountFlop1 = Amount.AMOUNT0;
	
	private Amount amountFlop2 = Amount.AMOUNT0;

	private Amount amountFlop3 = Amount.AMOUNT0;
	
	private Amount amountTurn1 = Amount.AMOUNT0;
	
	private Amount amountTurn2 = Amount.AMOUNT0;

	private Amount amountTurn3 = Amount.AMOUNT0;

	private Amount amountRiver1 = Amount.AMOUNT0;

	private Amount amountRiver2 = Amount.AMOUNT0;

	private Amount amountRiver3 = Amount.AMOUNT0;

	// true if CALL
	private boolean pfC = false;

	// true if BET
	private boolean pfR = false;

	// true if fold preflop
	private boolean pfF = false;
	
	/**
	 * NONE means not folded. isFolded reads only this field, separately from the pfF flag and from
	 * foldedResult.
	 */
	private PokerVariables.Step foldedStep = PokerVariables.Step.NONE;
	
	private boolean raiseurInitialFlopSituation = false;

	private boolean positionFlopSituation = false;

	private boolean betFlop = false;

	// true if check flop
	private boolean checkedFlopSituation = false;

	private int nbBetsRaisesFlop = 0;

	private int nbCallsFlop = 0;

	/**
	 * Counts calls, checks and folds together on the flop. isVpipOnFlop treats any of them, or any
	 * bet or raise, as activity on that street.
	 */
	private int nbCallsChecksFoldsFlop = 0; 	
	
	private boolean raiseurInitialTurnSituation = false;

	private boolean positionTurnSituation = false;

	// true if check turn
	private boolean checkedTurnSituation = false;

	private int nbBetsRaisesTurn = 0;

	private int nbCallsTurn = 0;

	private int nbCallsChecksFoldsTurn = 0;
	
	private boolean raiseurInitialRiverSituation = false;

	private boolean positionRiverSituation = false;

	// true if check river
	private boolean checkedRiverSituation = false;

	private int nbBetsRaisesRiver = 0;

	private int nbCallsRiver = 0;

	private int nbCallsChecksFoldsRiver = 0;
	
	private float totalAmountNet = 0f;

	private String notes = "";

	private float nbBb = 0;

	private float nbBbEv = 0;

	private float nbBbSd = 0;
	
	private float heroNet = 0;

	private float heroNetEv = 0;

	private float totalHeroNet = 0;
	
	private float totalHeroNetEv = 0;

	private PokerGame session = null;
	
	private Timestamp startDate;
	
	private Timestamp endDate;
	
	// Hero fold with cards in hand
	private boolean foldedWithCards = false;
	
	private boolean cashout = false;
	
	private float ownBounty = 0;
	

	/**
	 * Creates an empty mutable card list so the card getters work before setCards is called. id
	 * stays -1 and room type stays REPLAYER.
	 */
	public PokerPlayer() {
		super();
		cards = new ArrayList<PokerCard>();
	}

	/**
	 * Copies identity, session totals, tournament results, chips, notes, categories and bounty.
	 * Seat, perso, cards and all per-hand statistics start fresh, and the copy gets its own empty
	 * card list so it never shares cards with the source.
	 */
	public PokerPlayer(PokerPlayer player) {
		super();
		this.cards = new ArrayList<PokerCard>();
		
		this.id = player.id;
		this.roomType = player.roomType;
		this.pseudo = player.pseudo;
		this.nbRebuys = player.nbRebuys;
		this.nbAddons = player.nbAddons;
		this.netChipsSession = player.netChipsSession;
		this.netChipsVsHero = player.netChipsVsHero;
		this.netChips = player.netChips; 
		this.netChipsEV = player.netChipsEV;
		this.rawGain = player.rawGain;
		this.finish = player.finish;
		this.setChips(player.getChips());
		this.notes = player.notes;
		this.category = player.category;
		this.manualCategory = player.manualCategory;
		this.startingChips = player.startingChips;
		this.setBounty(player.getBounty());
	}

	public PokerPlayer(String pseudo) {
		super();
		this.cards = new ArrayList<PokerCard>();
		this.pseudo = pseudo;
	}

	/**
	 * Chips go through the rounding setter, while startingChips keeps the value exactly as passed.
	 */
	public PokerPlayer(String pseudo, RoomVariables.RoomType sid, float chips, int seat) {
		super();
		this.pseudo = pseudo;
		setChips(chips);
		this.startingChips = chips;
		this.seat = seat;
		this.roomType = sid;
		this.cards = new ArrayList<PokerCard>();
	}

	public PokerPlayer(int id, String pseudo) {
		super();
		this.id = id;
		this.pseudo = pseudo;
		this.cards = new ArrayList<PokerCard>();
	}

	public PokerPlayer(String pseudo, RoomVariables.RoomType sid) {
		super();
		this.pseudo = pseudo;
		this.roomType = sid;
		this.cards = new ArrayList<PokerCard>();
	}

	public PokerPlayer(int id, String pseudo, RoomVariables.RoomType sid) {
		super();
		this.id = id;
		this.pseudo = pseudo;
		this.roomType = sid;
		this.cards = new ArrayList<PokerCard>();
	}
	
	public PokerPlayer(int id, String pseudo, boolean perso, RoomVariables.RoomType roomType) {
		super();
		this.id = id;
		this.pseudo = pseudo;
		this.roomType = roomType;
		this.perso = perso;
		this.cards = new ArrayList<PokerCard>();
	}

	public void setVsPosition(VsPosition emp) {
		this.vsPosition = emp;
	}

	public VsPosition getVsPosition() {
		return this.vsPosition;
	}

	public float getRawGain() {
		return this.rawGain;
	}

	public void setRawGain(float rawGain) {
		// new BigDecimal(float) takes the float's exact binary value, and that value is rounded
		// half-even to two decimals. For example, 10.126 becomes 10.13.
		this.rawGain = new BigDecimal(rawGain).setScale(2, java.math.RoundingMode.HALF_EVEN).floatValue();
	}

	public float getTicket() {
		return this.ticket;
	}

	public void setTicket(float ticket) {
		this.ticket = ticket;
	}
	
	public void addRawGain(float rawGain) {
		// Only the increment is rounded, so the running float sum can still carry tiny binary
		// errors across many additions.
		this.rawGain += new BigDecimal(rawGain).setScale(2, java.math.RoundingMode.HALF_EVEN).floatValue();
	}

	public int getFinish() {
		return this.finish;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public int getNbRebuys() {
		return this.nbRebuys;
	}

	public void setNbRebuys(int nbRebuys) {
		this.nbRebuys = nbRebuys;
	}

	public void addRebuys(int nbRebuys) {
		this.nbRebuys += nbRebuys;
	}

	public String getPseudo() {
		return this.pseudo;
	}
	
	public String getHiddenPseudo(PokerHand hand) {
		// Hero is detected by comparing this pseudo with the hand's hero pseudo. Everyone else
		// gets the player message, with its [SEAT] token replaced by the seat number, so exports
		// hide real names.
		if (getPseudo().equals(hand.getHero().getPseudo()))
			return I18NManager.getMessage("replayer.export.hero");
		else
			return I18NManager.getMessage("replayer.export.player").replace("[SEAT]", getSeat()+"");
	}
	
	public String getHiddenPseudo() {
		// Same masking as the hand-based version, but hero status comes from the perso flag
		// instead of a hand.
		if (isPerso())
			return I18NManager.getMessage("replayer.export.hero");
		else
			return I18NManager.getMessage("replayer.export.player").replace("[SEAT]", getSeat()+"");
	}
	
	public void setPseudo(String pseudo) {
		this.pseudo = pseudo;
	}

	public float getChips() {
		return this.chips;
	}

	public float getStartingChips() {
		return this.startingChips;
	}

	public void setChips(float chips) {
		// Rounds half-even to two decimals, so a value like 1500.004 is stored as 1500.0.
		this.chips = new BigDecimal(chips).setScale(2, java.math.RoundingMode.HALF_EVEN).floatValue();
	}

	public List<PokerCard> getCards() {
		return this.cards;
	}
	
	/**
	 * Orders two hole cards with the higher rank from getValueFrom2To14 first. Equal ranks are
	 * ordered by the higher getNum first. When the pair is already in order, the same list
	 * instance is returned; otherwise a new two-element list holds the swapped cards.
	 */
	private static List<PokerCard> sortHoleCards(List<PokerCard> cards) {
		if (cards.size() == 2) {
			int value1 = cards.get(0).getValueFrom2To14();
			int value2 = cards.get(1).getValueFrom2To14();
			if (value2 > value1) {
				List<PokerCard> newSortedCards = new ArrayList<PokerCard>();
				newSortedCards.add(cards.get(1));
				newSortedCards.add(cards.get(0));
				return newSortedCards;
			}
			else if (value1 > value2) {
				return cards;
			}
			else {
				int color1 = cards.get(0).getNum();
				int color2 = cards.get(1).getNum();
				if (color2 > color1) {
					List<PokerCard> newSortedCards = new ArrayList<PokerCard>();
					newSortedCards.add(cards.get(1));
					newSortedCards.add(cards.get(0));
					return newSortedCards;
				}
				else
					return cards;
			}
		}
		else {
			// Any other count, such as four Omaha cards or an empty list, is sorted in place in
			// PokerCard's natural order, which mutates the caller's list.
			Collections.sort(cards);
			return cards;
		}
	}

	public void setCards(List<PokerCard> cards) {
		 // The stored list can be the caller's own list or a new swapped one, so later changes to
		 // the passed list may or may not show up here.
		 this.cards = sortHoleCards(cards);
	}

	public int getCardNum(int index) {
		// The index is 1-based: index 1 reads the first card. An index beyond the number of cards
		// yields 0, so a player without cards gives 0 for both positions.
		if (this.cards.size() >= index)
			return this.cards.get(index - 1).getNum();
		else
			return 0;
	}
	
	public boolean hasAllCards(PokerVariables.GameVariant variant) {
		// Requires exactly 2 cards for hold'em variants and 4 otherwise, and every card's num must
		// be above zero. Any card with num 0 or below returns false straight away, whatever the
		// count.
		boolean all = this.cards.size() == (variant.isHoldem() ? 2 : 4);
		for (PokerCard card : this.cards) {
			if (card.getNum() <= 0)
				return false;
		}
		return all;
	}
	
	// for Omaha
	public int getCardOmahaNum(int index) {
		// Packs a pair of Omaha cards as first num times 100 plus second num. Index 1 uses cards 1
		// and 2, index 2 uses cards 3 and 4, and any other index or a short list gives 0. For
		// example, nums 7 and 33 give 733.
		if (this.cards.size() >= index * 2) {
			if (index == 1)
				return this.cards.get(0).getNum() * 100 + this.cards.get(1).getNum();
			else if (index == 2) 
				return this.cards.get(2).getNum() * 100 + this.cards.get(3).getNum();
			else 
				return 0;
		}
		else
			return 0;
	}

	public HoleCards getHoleCards() {
		// Missing cards become 0 through getCardNum, so HoleCards is built even when nothing is
		// known.
		return new HoleCards(getCardNum(1), getCardNum(2));
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSeat() {
		return this.seat;
	}

	public void setSeat(int seat) {
		this.seat = seat;
	}

	public boolean isPerso() {
		return this.perso;
	}

	/**
	 * Returns this so the call can be chained, for example right after a constructor.
	 */
	public PokerPlayer setPerso(boolean perso) {
		this.perso = perso;
		return this;
	}

	public float getAmountRebuys(PokerGame game) {
		// Each rebuy is priced at the game's rebuy amount when that is positive; otherwise each
		// one costs the full buy-in with rake.
		if (game.getRebuy() > 0)
			return (getNbRebuys() * game.getRebuy());
		else
			return (getNbRebuys() * game.getBuyInWithRake());
	}

	public float getAmountSpent(PokerGame game) {
		// Session type 2 counts no spending at all; every other type spends the buy-in with rake
		// plus the rebuys.
		if (game.getSessionType() == 2)
			return 0;
		else
			return game.getBuyInWithRake() + getAmountRebuys(game);
	}

	public float getNetGain(PokerGame game) {
		// For session type 2 the net is the accumulated session chips; otherwise it is the raw
		// gain minus getAmountSpent.
		if (game.getSessionType() == 2)
			return getNetChipsSession();
		else
			return getRawGain() - getAmountSpent(game);
	}

	public float getHourlyRate(PokerGame game) {
		// Both timestamps are cut down to whole minutes since the epoch before subtracting. A zero
		// span counts as one minute. For example, a start at 10:00:30 and an end at 10:00:50 give
		// 1 minute, or 1/60 hour, so a net of 5 turns into a rate of 300.
		float rate = 0;
		long start = game.getStartDate().getTime();
		long end = game.getEndDate().getTime();
		long startMinute = start / (1000 * 60);
		long endMinute = end / (1000 * 60);
		int usedMinutes = (int) (endMinute - startMinute);
		if (usedMinutes == 0)
			usedMinutes = 1;
		float nbHours = ((float) usedMinutes) / 60;
		rate = getNetGain(game) / nbHours;
		return rate;
	}

	public float getAmountNetEv(PokerGame game) {
		// Session type 1 uses the real net gain, because EV chips are only taken for the other
		// types.
		if (game.getSessionType() == 1)
			return getNetGain(game);
		else
			return getNetChipsEV();
	}

	public float getHourlyNetRate(PokerGame game) {
		// game.getLength() is in milliseconds, so 5,400,000 gives 1.5 hours. A zero length returns
		// 0 instead of dividing.
		float nbHours = ((float) game.getLength()) / (1000 * 3600);
		if (nbHours == 0)
			return 0;
		return getNetGain(game) / nbHours;
	}

	public float getROI(PokerGame game) {
		// Percentage return on spending: a spend of 10 and a raw gain of 25 give 100 * 15 / 10 =
		// 150. When nothing was spent, 100 is returned.
		float amountGlobal = getAmountSpent(game);
		if (amountGlobal > 0)
			return 100 * (getRawGain() - amountGlobal) / amountGlobal;
		else
			return 100;
	}

	public float getTotalBet() {
		// Total chips put in across all streets, including the init amounts such as blinds routed
		// by addTotalBet's default branch.
		return this.investInit + this.investPreflop + this.investFlop + this.investTurn + this.investRiver;
	}

	/**
	 * -1 means not computed yet.
	 */
	private float totalBetTemp = -1;

	public float getTotalBetTemp() {
		// Caches getTotalBet on the first read. Later addTotalBet calls do not refresh the cache
		// until setTotalBetTemp stores -1 or a new value.
		if (this.totalBetTemp == -1)
			this.totalBetTemp = getTotalBet();
		return this.totalBetTemp;
	}

	public void setTotalBetTemp(float totalBetTemp) {
		this.totalBetTemp = totalBetTemp;
	}

	public void addTotalBet(float bet, PokerVariables.Step step) {
		// Any step other than PREFLOP, FLOP, TURN or RIVER, such as INIT or NONE, falls to the
		// default branch and adds to investInit.
		switch (step) {
		case PREFLOP: this.investPreflop += bet; break;
		case FLOP: this.investFlop += bet; break;
		case TURN: this.investTurn += bet; break;
		case RIVER: this.investRiver += bet; break;
		default: this.investInit += bet; break;
		}
	}

	public boolean isSmallBlind() {
		return this.smallBlind;
	}

	public void setSmallBlind(boolean smallBlind) {
		this.smallBlind = smallBlind;
	}

	public boolean isBigBlind() {
		return this.bigBlind;
	}

	public void setBigBlind(boolean bigBlind) {
		this.bigBlind = bigBlind;
	}

	public float getChipsWon() {
		return this.chipsWon;
	}
	
	public int getInvestCategory(float bb) {
		// Converts total investment into big blinds. The ratio is rounded to three decimals before
		// flooring, so a float result like 2.9999998 counts as 3 and not 2. Example: a bet of 450
		// with bb 100 gives 4.5, then 4, which is category 3. A zero bet with a zero bb gives NaN,
		// which rounds to 0 and lands in category 1.
		int nbbb = (int) Math.floor(Math.round((double) this.getTotalBet() / bb * 1000.0) / 1000.0); 
		if (nbbb < 1)
			return 1;
		else if (nbbb < 3)
			return 2;
		else if (nbbb < 5)
			return 3;
		else if (nbbb < 7)
			return 4;
		else if (nbbb < 10)
			return 5;
		else if (nbbb < 15)
			return 6;
		else if (nbbb < 25)
			return 7;
		else if (nbbb < 40)
			return 8;
		else if (nbbb < 60)
			return 9;
		else if (nbbb < 90)
			return 10;
		else if (nbbb < 120)
			return 11;
		else if (nbbb < 160)
			return 12;
		else
			return 13;
	}

	public void setChipsWon(float chipsWon) {
		this.chipsWon = chipsWon;
	}

	public HandFinalResult getHandResult() {
		// A folded result, when set, takes priority over everything else computed below.
		if (getFoldedResult() != HandFinalResult.EMPTY)
			return getFoldedResult();
		else {
			if (isAtShowDown()) {
				HandFinalResult handResult = HandFinalResult.EMPTY;
				if (isWinnerOfHand()) {
					// The raw atFlop, atTurn and atRiver fields are read here on purpose. isAtFlop
					// and its siblings return true whenever atShowDown is set, which would always
					// report the river.
					if (!this.atFlop)
						handResult = HandFinalResult.PREFLOP_WIN_SHOWDOWN;
					else if (!this.atTurn)
						handResult = HandFinalResult.FLOP_WIN_SHOWDOWN;
					else if (!this.atRiver)
						handResult = HandFinalResult.TURN_WIN_SHOWDOWN;
					else
						handResult = HandFinalResult.RIVER_WIN_SHOWDOWN;
				} else {
					if (!this.atFlop)
						handResult = HandFinalResult.PREFLOP_LOOSE_SHOWDOWN;
					else if (!this.atTurn)
						handResult = HandFinalResult.FLOP_LOOSE_SHOWDOWN;
					else if (!this.atRiver)
						handResult = HandFinalResult.TURN_LOOSE_SHOWDOWN;
					else
						handResult = HandFinalResult.RIVER_LOOSE_SHOWDOWN;
				}
				return handResult;
			} else {
				// Without a showdown the player took the pot uncontested. The first street not
				// reached gives the collect code; since atShowDown is false here, the accessors
				// match the raw flags.
				if (!isAtFlop())
					return HandFinalResult.PREFLOP_COLLECT;
				else if (!isAtTurn())
					return HandFinalResult.FLOP_COLLECT;
				else if (!isAtRiver())
					return HandFinalResult.TURN_COLLECT;
				else
					return HandFinalResult.RIVER_COLLECT;
			}
		}

	}

	public void setFoldedResult(HandFinalResult foldedResult) {
		this.foldedResult = foldedResult;
	}

	public HandFinalResult getFoldedResult() {
		return this.foldedResult;
	}

	public RoomVariables.RoomType getRoomType() {
		return this.roomType;
	}

	public void setRoomType(RoomVariables.RoomType roomType) {
		this.roomType = roomType;
	}

	public float getHeroNet() {
		return this.heroNet;
	}

	public void setHeroNet(float heroNet) {
		this.heroNet = heroNet;
	}

	public void addHeroNet(float heroNet) {
		this.heroNet += heroNet;
	}

	public float getTotalHeroNet() {
		return this.totalHeroNet;
	}

	public void setTotalHeroNet(float totalHeroNet) {
		this.totalHeroNet = totalHeroNet;
	}

	public float getTotalAmountNet() {
		return this.totalAmountNet;
	}

	public void setTotalAmountNet(float totalAmountNet) {
		this.totalAmountNet = totalAmountNet;
	}

	public int getNbCallsChecksFolds() {
		return this.nbCallsChecksFoldsFlop + this.nbCallsChecksFoldsTurn + this.nbCallsChecksFoldsRiver;
	}
	
	public int getNbBetsRaises() {
		return this.nbBetsRaisesFlop + this.nbBetsRaisesTurn + this.nbBetsRaisesRiver;
	}

	public int getNbCalls() {
		return this.nbCallsFlop + this.nbCallsTurn + this.nbCallsRiver;
	}

	public int getNbCallsFlop() {
		return this.nbCallsFlop;
	}

	public int getNbCallsTurn() {
		return this.nbCallsTurn;
	}

	public int getNbCallsRiver() {
		return this.nbCallsRiver;
	}

	public int getNbBetsRaisesFlop() {
		return nbBetsRaisesFlop;
	}

	public int getNbCallsChecksFoldsFlop() {
		return this.nbCallsChecksFoldsFlop;
	}

	public int getNbBetsRaisesTurn() {
		return nbBetsRaisesTurn;
	}

	public int getNbCallsChecksFoldsTurn() {
		return this.nbCallsChecksFoldsTurn;
	}

	public int getNbBetsRaisesRiver() {
		return this.nbBetsRaisesRiver;
	}

	public int getNbCallsChecksFoldsRiver() {
		return this.nbCallsChecksFoldsRiver;
	}

	public void incrementNbBetsRaisesFlop() {
		this.nbBetsRaisesFlop++;
	}

	public void incrementNbCallsChecksFoldsFlop() {
		this.nbCallsChecksFoldsFlop++;
	}

	public void incrementNbCallsFlop() {
		this.nbCallsFlop++;
	}

	public void incrementNbBetsRaisesTurn() {
		this.nbBetsRaisesTurn++;
	}

	public void incrementNbCallsChecksFoldsTurn() {
		this.nbCallsChecksFoldsTurn++;
	}

	public void incrementNbCallsTurn() {
		this.nbCallsTurn++;
	}

	public void incrementNbBetsRaisesRiver() {
		this.nbBetsRaisesRiver++;
	}

	public void incrementNbCallsChecksFoldsRiver() {
		this.nbCallsChecksFoldsRiver++;
	}

	public void incrementNbCallsRiver() {
		this.nbCallsRiver++;
	}
	
	/**
	 * Computes the zone lazily from this hand on the first call and caches it. Later calls return
	 * the cached zone even for a different hand, until setZone is called again.
	 */
	public Zone getZone(PokerHand hand) {
		if (this.zone == null) {
			setZone(hand);
			return this.zone;
		}
		else
			return this.zone;
	}
	
	public Zone getZone() {
		return this.zone;
	}
	
	/**
	 * Each bound is a strict greater-than, so a stack of exactly 20 big blinds falls in ZONE_17_20
	 * and 20.5 falls in ZONE_20_21. Anything at 3 or below, zero and negatives included, is
	 * ZONE_3.
	 */
	public static Zone getZone(float nbBB) {
		if (nbBB > 150)
			return Zone.ZONE_150_PLUS;
		else if (nbBB > 90)
			return Zone.ZONE_90_150;
		else if (nbBB > 45)
			return Zone.ZONE_45_90;
		else if (nbBB > 25)
			return Zone.ZONE_25_45;
		else if (nbBB > 21)
			return Zone.ZONE_21_25;
		else if (nbBB > 20)
			return Zone.ZONE_20_21;
		else if (nbBB > 17)
			return Zone.ZONE_17_20;
		else if (nbBB > 15)
			return Zone.ZONE_15_17;
		else if (nbBB > 12)
			return Zone.ZONE_12_15;
		else if (nbBB > 11)
			return Zone.ZONE_11_12;
		else if (nbBB > 10)
			return Zone.ZONE_10_11;
		else if (nbBB > 8)
			return Zone.ZONE_8_10;
		else if (nbBB > 6)
			return Zone.ZONE_6_8;
		else if (nbBB > 3)
			return Zone.ZONE_3_6;
		else 
			return Zone.ZONE_3;
	}
	
	public void setZone(PokerHand hand) {
		// The stack in big blinds is the player's starting chips in this hand divided by the
		// hand's stat big blind. For example, 3000 / 100 = 30 gives ZONE_25_45.
		float avgZone = hand.getPlayerStartingChips(this) / hand.getBigBlindForStat();
		this.zone = getZone(avgZone);
	}
	
	public boolean isUsed() {
		return this.used;
	}
	
	public void setUsed(boolean used) {
		this.used = used;
	}

	public float getChipsWonEV() {
		return this.chipsWonEV;
	}

	public void setChipsWonEV(float chipsWonEV) {
		this.chipsWonEV = chipsWonEV;
	}

	public void addChipsWonEV(float chipsWonEV) {
		this.chipsWonEV += chipsWonEV;
	}
	
	public void setNetChips(float netChips) {
		this.netChips = netChips;
	}

	public float getNetChips() {
		return this.netChips;
	}

	public void addNetChipsSession(float netChipsSession) {
		this.netChipsSession += netChipsSession;
	}
	
	public float getNetChipsSession() {
		return this.netChipsSession;
	}
	
	public void setNetChipsSession(float netChipsSession) {
		this.netChipsSession = netChipsSession;
	}
	
	public float getNetChipsVsHero() {
		return this.netChipsVsHero;
	}

	public void setNetChipsVsHero(float netChipsVsHero) {
		this.netChipsVsHero = netChipsVsHero;
	}
	
	public float getNetChipsWithShowdown() {
		return this.netChipsWithShowdown;
	}
	
	public void setNetChipsWithShowdown(float netChipsWithShowdown) {
		this.netChipsWithShowdown = netChipsWithShowdown;
	}
	
	public void addNetChipsWithShowdown(float netChipsWithShowdown) {
		this.netChipsWithShowdown += netChipsWithShowdown;
	}
	
	public float getNetChipsEV() {
		return this.netChipsEV;
	}
	
	public void setNetChipsEV(float netChipsEV) {
		this.netChipsEV = netChipsEV;
	}
	
	public void addNetChipsEV(float netChipsEV) {
		this.netChipsEV += netChipsEV;
	}

	public float getNetChipsAverage() {
		// Average per hand played. With no hands played it returns 0 instead of dividing by zero.
		if (getNbHandsPlayed() > 0)
			return getNetChipsSession() / getNbHandsPlayed();
		else
			return 0;

	}
	
	public float getNetChipsEVAverage() {
		if (getNbHandsPlayed() > 0)
			return getNetChipsEV() / getNbHandsPlayed();
		else
			return 0;

	}

	public float getHeroNetEv() {
		return this.heroNetEv;
	}

	public void setHeroNetEv(float heroNetEv) {
		this.heroNetEv = heroNetEv;
	}

	public void addHeroNetEv(float heroNetEv) {
		this.heroNetEv += heroNetEv;

	}
	
	public float getTotalHeroNetEv() {
		return this.totalHeroNetEv;
	}

	public void setTotalHeroNetEv(float totalHeroNetEv) {
		this.totalHeroNetEv = totalHeroNetEv;
	}
	
	public int getNbHandsPlayed() {
		return this.nbHandsPlayed;
	}
	
	public void setNbHandsPlayed(int nbHandsPlayed) {
		this.nbHandsPlayed = nbHandsPlayed;
	}

	public float getNbBb() {
		return this.nbBb;
	}
	
	public void setNbBb(float nbBb) {
		this.nbBb = nbBb;
	}
	
	public void addNbBb(float nbBb) {
		// A single increment above 10000 big blinds is logged, but it is still added.
		if (nbBb > 10000)
			SelnolinUtils.info("PokerPlayer.addNbBb()");
		this.nbBb += nbBb;
	}
	
	public float getNbBbEv() {
		return this.nbBbEv;
	}
	
	public void setNbBbEv(float nbBbEv) {
		this.nbBbEv = nbBbEv;
	}
	
	public void addNbBbEv(float nbBbEv) {
		this.nbBbEv += nbBbEv;
	}
	
	public float getNbBbSd() {
		return this.nbBbSd;
	}

	/**
	 * Big blinds won without showdown: the total minus the showdown part.
	 */
	public float getNbBbWsd() {
		return this.nbBb - this.nbBbSd;
	}
	
	public void setNbBbSd(float nbBbSd) {
		this.nbBbSd = nbBbSd;
	}
	
	public void addNbBbSd(float nbBbSd) {
		this.nbBbSd += nbBbSd;
	}

	public ImageIcon getIcon() {
		// The icon path is built from the room type's string form. Unset room types return null,
		// so callers must handle a missing icon.
		if (getRoomType().isSet()) {
			ImageIcon icon = XImageIcon.getIcon(new String("/images/sites/icons/" + getRoomType() + ".png"));
			return icon;
		} else
			return null;
	}

	public ImageIcon getBigIcon() {
		if (getRoomType().isSet()) {
			ImageIcon icon = XImageIcon.getIcon(new String("/images/sites/icons/32x32/" + getRoomType() + ".png"));
			return icon;
		} else
			return null;
	}

	public String getText() {
		return getPseudo();
	}
	
	public int getStartingHand() {
		// Looks up the starting-hand id through the application's hand service, keyed by the
		// hole-card value from getHoleCards.
		return SelnolinApplication.getHandService().getStartingHand(getHoleCards().getNewValue());
	}
	
	public int getHoleCardsValue() {
		// Texas
		if (this.cards.size() == 2 && this.cards.get(0).getNum() > 0)
			return getHoleCards().getNewValue();
		// Omaha
		else if (this.cards.size() == 4) {
			// Omaha value in base 15, from card ranks only, with suits ignored. The last card is
			// the least significant digit. For example, ranks 14, 13, 12, 11 give 14*3375 + 13*225
			// + 12*15 + 11 = 50366.
			int value = 0;
			int coef = 1;
			for (int i = this.cards.size()-1; i >= 0; i--) {
				value +=  coef * this.cards.get(i).getValueFrom2To14();
				coef *= 15;
			}
			return value;
		}
		else
			return StartingHandRank.UNKWOWN.getId();
	}
	
	public int getPreflopCards() {
		// Encodes two card nums as first + 52 * second. For example, nums 5 and 20 give 1045.
		// Because setCards sorts the pair, the same two cards always encode the same way. Any
		// count other than 2 yields 0.
		if (this.cards.size() == 2)
			return this.cards.get(0).getNum() + 52 * this.cards.get(1).getNum();
		else
			return 0;
	}

	public int getHandRankFinal() {
		// Uses the latest street whose rank is above 1. The flop rank is returned as is, even when
		// it is 1 or lower.
		if (this.handRankRiver > 1)
			return this.handRankRiver;
		else if (this.handRankTurn > 1)
			return this.handRankTurn;
		else
			return this.handRankFlop;
	}

	public PokerVariables.Position getPosition() {
		return this.position;
	}

	public void setPosition(PokerVariables.Position position) {
		this.position = position;
	}

	public boolean isBetFlop() {
		return this.betFlop;
	}

	public void setBetFlop(boolean betFlop) {
		this.betFlop = betFlop;
	}

	/**
	 * Reaching showdown counts as having reached the flop, whatever the atFlop flag says.
	 */
	public boolean isAtFlop() {
		return this.atFlop || isAtShowDown();
	}

	public void setAtFlop(boolean atFlop) {
		this.atFlop = atFlop;
	}

	public boolean isAtShowDown() {
		return this.atShowDown;
	}

	public void setAtShowDown(boolean atShowDown) {
		this.atShowDown = atShowDown;
	}

	public PokerVariables.Step getAtShowDownStep() {
		// Maps showdown results to the street they ended on. Fold and collect results leave NONE.
		PokerVariables.Step street = PokerVariables.Step.NONE;
		switch (getHandResult()) {
		case PREFLOP_WIN_SHOWDOWN:
			street = PokerVariables.Step.PREFLOP;
			break;
		case PREFLOP_LOOSE_SHOWDOWN:
			street = PokerVariables.Step.PREFLOP;
			break;
		case FLOP_WIN_SHOWDOWN:
			street = PokerVariables.Step.FLOP;
			break;
		case FLOP_LOOSE_SHOWDOWN:
			street = PokerVariables.Step.FLOP;
			break;
		case TURN_WIN_SHOWDOWN:
			street = PokerVariables.Step.TURN;
			break;
		case TURN_LOOSE_SHOWDOWN:
			street = PokerVariables.Step.TURN;
			break;
		case RIVER_WIN_SHOWDOWN:
			street = PokerVariables.Step.RIVER;
			break;
		case RIVER_LOOSE_SHOWDOWN:
			street = PokerVariables.Step.RIVER;
			break;
		default:
			break;
		}
		return street;
	}

	public boolean isHandWinner() {
		return this.handWinner;
	}

	public void setHandWinner(boolean handWinner) {
		this.handWinner = handWinner;
	}

	public PokerGame getSession() {
		return this.session;
	}

	public void setSession(PokerGame game) {
		this.session = game;
	}

	public boolean isPfC() {
		return this.pfC;
	}

	public void setPfC(boolean pfC) {
		// A raise takes precedence: once pfR is set, call updates are ignored.
		if (!this.isPfR())
			this.pfC = pfC;
	}

	public boolean isPfR() {
		return this.pfR;
	}

	/**
	 * Priority is raise, then call, then fold, so only the strongest preflop action is reported.
	 */
	public PreflopAction getPFPreflopAction() {
		if (isPfR())
			return PreflopAction.PF_PFR;
		else if (isPfC())
			return PreflopAction.PF_PFC;
		else if (pfF)
			return PreflopAction.PF_PFF;
		else
			return PreflopAction.PF_NONE;
	}

	public void setPfF(boolean pfF) {
		// The fold flag is written only when no raise is recorded and it is still false. After it
		// becomes true, this setter can no longer clear it.
		if (!this.isPfR() && !this.pfF)
			this.pfF = pfF;
	}

	public void setPfR(boolean pfR) {
		// Setting a raise clears the call flag. Clearing the raise does not bring back a previous
		// call.
		this.pfR = pfR;
		if (pfR)
			this.setPfC(false);
	}

	/**
	 * True when the player called or raised preflop; a fold alone does not count.
	 */
	public boolean isVpip() {
		return isPfC() || isPfR();
	}

	public boolean isCheckedFlopSituation() {
		return this.checkedFlopSituation;
	}

	public void setCheckedFlopSituation(boolean checkedFlopSituation) {
		this.checkedFlopSituation = checkedFlopSituation;
	}

	public boolean isCheckedTurnSituation() {
		return this.checkedTurnSituation;
	}

	public void setCheckedTurnSituation(boolean checkedTurnSituation) {
		this.checkedTurnSituation = checkedTurnSituation;
	}

	public boolean isCheckedRiverSituation() {
		return this.checkedRiverSituation;
	}

	public void setCheckedRiverSituation(boolean checkedRiverSituation) {
		this.checkedRiverSituation = checkedRiverSituation;
	}

	public boolean isFolded() {
		return this.foldedStep != PokerVariables.Step.NONE; 
	}
	
	public void setFolded(PokerVariables.Step step) {
		this.foldedStep = step;
	}
	
	public PokerVariables.Step getFoldedStep() {
		return this.foldedStep;
	}

	public boolean isRaiseurInitialFlopSituation() {
		return this.raiseurInitialFlopSituation;
	}

	public void setRaiseurInitialFlopSituation(boolean raiseurInitialFlopSituation) {
		this.raiseurInitialFlopSituation = raiseurInitialFlopSituation;
	}

	public boolean isRaiseurInitialTurnSituation() {
		return this.raiseurInitialTurnSituation;
	}

	public void setRaiseurInitialTurnSituation(boolean raiseurInitialTurnSituation) {
		this.raiseurInitialTurnSituation = raiseurInitialTurnSituation;
	}

	public boolean isRaiseurInitialRiverSituation() {
		return this.raiseurInitialRiverSituation;
	}

	public void setRaiseurInitialRiverSituation(boolean raiseurInitialRiverSituation) {
		this.raiseurInitialRiverSituation = raiseurInitialRiverSituation;
	}

	public boolean isPositionFlopSituation() {
		return this.positionFlopSituation;
	}

	public void setPositionFlopSituation(boolean positionFlopSituation) {
		this.positionFlopSituation = positionFlopSituation;
	}

	public boolean isPositionTurnSituation() {
		return this.positionTurnSituation;
	}

	public void setPositionTurnSituation(boolean positionTurnSituation) {
		this.positionTurnSituation = positionTurnSituation;
	}

	public boolean isPositionRiverSituation() {
		return this.positionRiverSituation;
	}

	public void setPositionRiverSituation(boolean positionRiverSituation) {
		this.positionRiverSituation = positionRiverSituation;
	}

	/**
	 * Accepts only other PokerPlayer instances. A non-player, or null, is never equal.
	 */
	public boolean equals(Object o) {
		if (this == null || o == null)
			return false;

		if (!(o instanceof PokerPlayer))
			return false;

		PokerPlayer player = (PokerPlayer) o;

		// A positive shared id decides equality. Otherwise the pseudo and the room type must both
		// match, so players without ids, at -1, still match by name within the same room.
		if ((getId() > 0 && getId() == player.getId()) || (player.getPseudo().equals(getPseudo()) && player.getRoomType() == getRoomType()))
			return true;

		return false;
	}

	public boolean isAtTurn() {
		return atTurn || isAtShowDown();
	}

	public void setAtTurn(boolean atTurn) {
		this.atTurn = atTurn;
	}

	public boolean isAtRiver() {
		return atRiver || isAtShowDown();
	}

	public void setAtRiver(boolean atRiver) {
		this.atRiver = atRiver;
	}

	public String getNotes() {
		return this.notes;
	}

	/**
	 * Both null and an empty string count as having no notes.
	 */
	public boolean hasNotes() {
		return getNotes() != null && getNotes().length() > 0;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public float getHeroBbNet() {
		return heroBbNet;
	}

	public void setHeroBbNet(float heroBbNet) {
		this.heroBbNet = heroBbNet;
	}

	public void addHeroBbNet(float heroBbNet) {
		this.heroBbNet += heroBbNet;
	}

	public float getHeroBbNetEv() {
		return heroBbNetEv;
	}

	public void setHeroBbNetEv(float heroBbNetEv) {
		this.heroBbNetEv = heroBbNetEv;
	}

	public void addHeroBbNetEv(float heroBbNetEv) {
		this.heroBbNetEv += heroBbNetEv;
	}

	public float getAmountWon() {
		return amountWon;
	}

	public void setAmountWon(float amountWon) {
		this.amountWon = amountWon;
	}

	public int getMoney() {
		return this.money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public List<Integer> getSessionIds() {
		return this.sessionIds;
	}

	public int getCategory() {
		return this.category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getManualCategory() {
		return this.manualCategory;
	}

	public void setManualCategory(int manualCategory) {
		this.manualCategory = manualCategory;
	}

	public float getPercentage() {
		return SelnolinUtils.get1Float(this.percentage);
	}

	public void setPercentage(float percentage) {
		this.percentage  = percentage;
	}
	
	private final static String PSEUDO_TEXT = " PSEUDO:";

	private final static String CHIPS_TEXT = " CHIPS:";
	
	/**
	 * Writes seat, pseudo and the given chip amount in the format the log-line constructor parses,
	 * for example "3 PSEUDO:abc CHIPS:1500.0". The amount is passed in and not read from a field.
	 */
	public String getTextToLogPlus(float startingChips) {
		return this.seat + PSEUDO_TEXT + this.pseudo + CHIPS_TEXT + startingChips;
	}

	/**
	 * Rebuilds a player from a getTextToLogPlus line. The boolean is never read; it only gives
	 * this constructor a signature distinct from the others. Input without the PSEUDO or CHIPS
	 * markers, or with a non-numeric seat or amount, ends in a runtime exception.
	 */
	public PokerPlayer(RoomVariables.RoomType sid, String logPlus, boolean uselessJustToDifferent) {
		super();
		setSeat(Integer.parseInt(logPlus.substring(0, logPlus.indexOf(PSEUDO_TEXT))));
		// The pseudo is taken first as everything after the PSEUDO marker; the next line then cuts
		// it at the CHIPS marker.
		setPseudo(logPlus.substring(logPlus.indexOf(PSEUDO_TEXT) + PSEUDO_TEXT.length()));
		this.setPseudo(this.pseudo.substring(0, this.pseudo.indexOf(CHIPS_TEXT)));
		// Parsed chips go through setChips, so they are rounded to two decimals. startingChips is
		// not set here.
		this.setChips(Float.parseFloat(logPlus.substring(logPlus.indexOf(CHIPS_TEXT) + CHIPS_TEXT.length())));
		this.setRoomType(sid);
		// Gives the player an empty card list, like the other constructors.
		this.setCards(new ArrayList<PokerCard>());
	}
	
	public PokerVariables.GameFormat getGameFormat() {
		return gameFormat;
	}

	public void setGameFormat(PokerVariables.GameFormat gameFormat) {
		this.gameFormat = gameFormat;
	}

	public float getCashgameHandRake() {
		return cashgameHandRake;
	}

	public void setCashgameHandRake(float cashgameHandRake) {
		this.cashgameHandRake = cashgameHandRake;
	}
	
	public void addCashgameHandRake(float cashgameHandRake) {
		this.cashgameHandRake += cashgameHandRake;
	}

	public int getPreflop_global() {
		return preflop_global;
	}

	public void setPreflop_global(int preflop_global) {
		this.preflop_global = preflop_global;
	}

	public int getHandRankFlop() {
		return handRankFlop;
	}

	public void setHandRankFlop(int handRankFlop) {
		this.handRankFlop = handRankFlop;
	}

	public int getHandRankTurn() {
		return handRankTurn;
	}

	public void setHandRankTurn(int handRankTurn) {
		this.handRankTurn = handRankTurn;
	}

	public int getHandRankRiver() {
		return handRankRiver;
	}

	public void setHandRankRiver(int handRankRiver) {
		this.handRankRiver = handRankRiver;
	}

	public int getSessionType() {
		return sessionType;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	/**
	 * Any bet, raise, call, check or fold counted on this street makes it true.
	 */
	public boolean isVpipOnFlop() {
		return nbBetsRaisesFlop > 0 || nbCallsChecksFoldsFlop > 0;
	}
	
	public boolean isVpipOnTurn() {
		return nbBetsRaisesTurn > 0 || nbCallsChecksFoldsTurn > 0;
	}
	
	public boolean isVpipOnRiver() {
		return nbBetsRaisesRiver > 0 || nbCallsChecksFoldsRiver > 0;
	}

	public Timestamp getStartDate() {
		return this.startDate;
	}
	
	/**
	 * Whole days since the epoch, from milliseconds divided by 86,400,000 with no time-zone shift.
	 * For example, 172,800,000 gives day 2.
	 */
	public static int getStartDay(long time) {
		long day = time / 86400000;
		return (int) day;
	}
	
	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getEndDate() {
		return this.endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}
	
	public void setTimes(Timestamp startDate) {
		// Widens the start/end range to include the given timestamp. The first call sets both
		// bounds to it, and later calls only move a bound outward.
		if (this.startDate == null || this.startDate.after(startDate))
			this.startDate = startDate;
		if (this.endDate == null || this.endDate.before(startDate))
			this.endDate = startDate;
	}

	public int getGameVariant() {
		return variant;
	}

	public void setGameVariant(int variant) {
		this.variant = variant;
	}

	public boolean isPreflopFirstActionCouldRaise() {
		return preflopFirstActionCouldRaise;
	}

	public void setPreflopFirstActionCouldRaise(boolean preflopFirstActionCouldRaise) {
		this.preflopFirstActionCouldRaise = preflopFirstActionCouldRaise;
	}

	public boolean isFourBettor() {
		return fourBettor;
	}

	public void setFourBettor(boolean fourBettor) {
		this.fourBettor = fourBettor;
	}

	public int getFiveBetAnswer() {
		return fiveBetAnswer;
	}

	public void setFiveBetAnswer(int fiveBetAnswer) {
		this.fiveBetAnswer = fiveBetAnswer;
	}

	public boolean isPreflopSecondActionCouldRaise() {
		return preflopSecondActionCouldRaise;
	}

	public void setPreflopSecondActionCouldRaise(boolean preflopSecondActionCouldRaise) {
		this.preflopSecondActionCouldRaise = preflopSecondActionCouldRaise;
	}

	public boolean isFlopFirstActionCouldRaise() {
		return flopFirstActionCouldRaise;
	}

	public void setFlopFirstActionCouldRaise(boolean flopFirstActionCouldRaise) {
		this.flopFirstActionCouldRaise = flopFirstActionCouldRaise;
	}

	public boolean isFlopSecondActionCouldRaise() {
		return flopSecondActionCouldRaise;
	}

	public void setFlopSecondActionCouldRaise(boolean flopSecondActionCouldRaise) {
		this.flopSecondActionCouldRaise = flopSecondActionCouldRaise;
	}

	public boolean isTurnFirstActionCouldRaise() {
		return turnFirstActionCouldRaise;
	}

	public void setTurnFirstActionCouldRaise(boolean turnFirstActionCouldRaise) {
		this.turnFirstActionCouldRaise = turnFirstActionCouldRaise;
	}

	public boolean isTurnSecondActionCouldRaise() {
		return turnSecondActionCouldRaise;
	}

	public void setTurnSecondActionCouldRaise(boolean turnSecondActionCouldRaise) {
		this.turnSecondActionCouldRaise = turnSecondActionCouldRaise;
	}

	public boolean isRiverFirstActionCouldRaise() {
		return riverFirstActionCouldRaise;
	}

	public void setRiverFirstActionCouldRaise(boolean riverFirstActionCouldRaise) {
		this.riverFirstActionCouldRaise = riverFirstActionCouldRaise;
	}

	public boolean isRiverSecondActionCouldRaise() {
		return riverSecondActionCouldRaise;
	}

	public void setRiverSecondActionCouldRaise(boolean riverSecondActionCouldRaise) {
		this.riverSecondActionCouldRaise = riverSecondActionCouldRaise;
	}

	public PreflopContext getPreflopFirstActionContext() {
		return preflopFirstActionContext;
	}

	public void setPreflopFirstActionContext(PreflopContext preflopFirstActionContext) {
		this.preflopFirstActionContext = preflopFirstActionContext;
	}

	public PreflopContext2 getPreflopSecondActionContext() {
		return preflopSecondActionContext;
	}

	public void setPreflopSecondActionContext(PreflopContext2 preflopSecondActionContext) {
		this.preflopSecondActionContext = preflopSecondActionContext;
	}

	public Statistic getPreflopFirstAction() {
		return preflopFirstAction;
	}

	public void setPreflopFirstAction(Statistic actionPreflop1) {
		this.preflopFirstAction = actionPreflop1;
	}

	public Statistic getPreflopSecondAction() {
		return preflopSecondAction;
	}

	public void setPreflopSecondAction(Statistic actionPreflop2) {
		this.preflopSecondAction = actionPreflop2;
	}

	public Statistic getFlopFirstAction() {
		return flopFirstAction;
	}
	
	/**
	 * The second flop action wins when present; otherwise the first is used. The turn, river and
	 * preflop variants follow the same rule.
	 */
	public Statistic getFlopAction() {
		if (flopSecondAction.isNotEmpty())
			return flopSecondAction;
		else
			return flopFirstAction;
	}

	public Statistic getTurnAction() {
		if (turnSecondAction.isNotEmpty())
			return turnSecondAction;
		else
			return turnFirstAction;
	}
	
	public Statistic getRiverAction() {
		if (riverSecondAction.isNotEmpty())
			return riverSecondAction;
		else
			return riverFirstAction;
	}
	
	public void setFlopFirstAction(Statistic actionFlop1) {
		this.flopFirstAction = actionFlop1;
	}

	public Statistic getFlopSecondAction() {
		return flopSecondAction;
	}

	public void setFlopSecondAction(Statistic actionFlop2) {
		this.flopSecondAction = actionFlop2;
	}

	public Statistic getTurnFirstAction() {
		return turnFirstAction;
	}

	public void setTurnFirstAction(Statistic actionTurn1) {
		this.turnFirstAction = actionTurn1;
	}

	public Statistic getTurnSecondAction() {
		return turnSecondAction;
	}

	public void setTurnSecondAction(Statistic actionTurn2) {
		this.turnSecondAction = actionTurn2;
	}

	public Statistic getRiverFirstAction() {
		return riverFirstAction;
	}

	public void setRiverFirstAction(Statistic actionRiver1) {
		this.riverFirstAction = actionRiver1;
	}

	public Statistic getRiverSecondAction() {
		return riverSecondAction;
	}

	public void setRiverSecondAction(Statistic actionRiver2) {
		this.riverSecondAction = actionRiver2;
	}

	public StreetContext getPostflopStreetContext() {
		return postflopStreetContext;
	}

	public void setPostflopStreetContext(StreetContext contextPostflop) {
		this.postflopStreetContext = contextPostflop;
	}

	public Statistic getPreflopAction() {
		if (preflopSecondAction.isNotEmpty())
			return preflopSecondAction;
		else
			return preflopFirstAction;
	}

	public Amount getAmountPreflop1() {
		return amountPreflop1;
	}

	public void setAmountPreflop1(Amount amountPreflop1) {
		this.amountPreflop1 = amountPreflop1;
	}

	public Amount getAmountPreflop2() {
		return amountPreflop2;
	}

	public void setAmountPreflop2(Amount amountPreflop2) {
		this.amountPreflop2 = amountPreflop2;
	}

	public Amount getAmountPreflop3() {
		return amountPreflop3;
	}

	public void setAmountPreflop3(Amount amountPreflop3) {
		this.amountPreflop3 = amountPreflop3;
	}

	public Amount getAmountFlop1() {
		return amountFlop1;
	}

	public void setAmountFlop1(Amount amountFlop1) {
		this.amountFlop1 = amountFlop1;
	}

	public Amount getAmountFlop2() {
		return amountFlop2;
	}

	public void setAmountFlop2(Amount amountFlop2) {
		this.amountFlop2 = amountFlop2;
	}

	public Amount getAmountFlop3() {
		return amountFlop3;
	}

	public void setAmountFlop3(Amount amountFlop3) {
		this.amountFlop3 = amountFlop3;
	}

	public Amount getAmountTurn1() {
		return amountTurn1;
	}

	public void setAmountTurn1(Amount amountTurn1) {
		this.amountTurn1 = amountTurn1;
	}

	public Amount getAmountTurn2() {
		return amountTurn2;
	}

	public void setAmountTurn2(Amount amountTurn2) {
		this.amountTurn2 = amountTurn2;
	}

	public Amount getAmountTurn3() {
		return amountTurn3;
	}

	public void setAmountTurn3(Amount amountTurn3) {
		this.amountTurn3 = amountTurn3;
	}

	public Amount getAmountRiver1() {
		return amountRiver1;
	}

	public void setAmountRiver1(Amount amountRiver1) {
		this.amountRiver1 = amountRiver1;
	}

	public Amount getAmountRiver2() {
		return amountRiver2;
	}

	public void setAmountRiver2(Amount amountRiver2) {
		this.amountRiver2 = amountRiver2;
	}

	public Amount getAmountRiver3() {
		return amountRiver3;
	}

	public void setAmountRiver3(Amount amountRiver3) {
		this.amountRiver3 = amountRiver3;
	}

	public boolean isWinnerOfHand() {
		return winnerOfHand;
	}

	public void setWinnerOfHand(boolean winnerOfHand) {
		this.winnerOfHand = winnerOfHand;
	}

	public float getTotalBounty() {
		return totalBounty;
	}

	public void setTotalBounty(float totalBounty) {
		this.totalBounty = totalBounty;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public float getInvested(PokerVariables.Step step) {
		// PREFLOP includes the init amounts, so blinds count as preflop money here. FLOP, TURN and
		// RIVER return their own field only.
		switch(step) {
		case PREFLOP: return getInvestInit() + getInvestPreflop();
		case FLOP: return getInvestFlop();
		case TURN: return getInvestTurn();
		case RIVER: return getInvestRiver();
		case INIT: return getInvestInit();
		// Any other step returns -1, which callers must not take for a real amount.
		default: return -1;
		}
	}
	
	public float getInvestPreflop() {
		return investPreflop;
	}

	public void setInvestPreflop(float investPreflop) {
		this.investPreflop = investPreflop;
	}

	public float getInvestInit() {
		return investInit;
	}

	public void setInvestInit(float investInit) {
		this.investInit = investInit;
	}

	public float getInvestFlop() {
		return investFlop;
	}

	public void setInvestFlop(float investFlop) {
		this.investFlop = investFlop;
	}

	public float getInvestTurn() {
		return investTurn;
	}

	public void setInvestTurn(float investTurn) {
		this.investTurn = investTurn;
	}

	public float getInvestRiver() {
		return investRiver;
	}

	public void setInvestRiver(float investRiver) {
		this.investRiver = investRiver;
	}

	public boolean isFoldedWithCards() {
		return foldedWithCards;
	}

	public void setFoldedWithCards(boolean foldedWithCards) {
		this.foldedWithCards = foldedWithCards;
	}

	public float getBounty() {
		return bounty;
	}

	public void setBounty(float bounty) {
		this.bounty = bounty;
	}

	public boolean isCashout() {
		return cashout;
	}

	public void setCashout(boolean cashout) {
		this.cashout = cashout;
	}

	public float getOwnBounty() {
		return ownBounty;
	}

	public void setOwnBounty(float ownBounty) {
		this.ownBounty = ownBounty;
	}
	
	@Override
	public String toString() {
		// Shows the pseudo followed by the seat in brackets, for example "abc [3]".
		return this.getPseudo() + " [" + this.getSeat() + "]";
	}
}
