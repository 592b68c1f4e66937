/*
 * Holds a flat summary of one poker hand for lists and statistics: identity, stakes, hero and
 * opponent cards, per-street actions and bet amounts, and results in big blinds. The copying
 * constructor fills only identity fields from a full PokerHand, and everything else arrives
 * through setters. Board and hero cards can be stored as lists or decoded from packed integers by
 * setCards and setPlayerCards. The per-street action getters prefer the second action slot when it
 * is not empty. As TableContent, init loads a fuller summary into fullPokerHand, and getSimpleHand
 * runs init lazily under the object's lock.
 */
package com.selnolin.x3.common.poker;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.replayer.ReplayerMonitor;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class SimplePokerHand extends TableContent  implements StatisticVariables {
	
	
private RoomVariables.RoomType roomType;
private int sessionType;
private int playerId;
private String playerPseudo;
private String sessionName = "";
private int vilainId;
private String vilainPseudo;
private int vilainCategory ;
private int tournamentId;
private PokerVariables.Currency currency;
private long handNum;
private Timestamp startDate;
private int players = players = 0;

private PokerVariables.GameVariant gameVariant = PokerVariables.GameVariant.LIMIT_HOLD_EM;
private int playerPosition;
private float playerRakeInBB;
private float totalRakeInBB;

private float smallBlind;
private float bigBlind;
private float ante;
private float pot ;

private int percentage;
/**
 * One flag backs both isShowDown and isPlayerAtShowDown, so either setter pair changes the same
 * value.
 */
private boolean showDown = false;
private int nbPlayers;

private List<PokerCard> playerCards;
// cards number
int playerCard1 = 0;
int playerCard2 = 0;

private List<PokerCard> vilainCards;
private List<PokerCard> cards;
private List<ShowdownPlayer> showdownPlayers;

/**
 * Starts as EMPTY rather than null, because getShowDownStreet switches on it and a null enum in a
 * switch throws NullPointerException.
 */
private HandFinalResult result = HandFinalResult.EMPTY;
private float bbStart;
private float bbWon;
private float bbWonEv;
private float bbWonVsHero;
private float bbWonVsHeroEv;
private float bbWonLineEv ;

/**
 * Each street has two action slots; getActionPreflop, getActionFlop, getActionTurn and
 * getActionRiver return slot 2 only when its isNotEmpty reports true, else slot 1.
 */
private Statistic actionPreflop1 = Statistic.unknown ;
private Statistic actionPreflop2 = Statistic.unknown;

private Statistic actionFlop1 = Statistic.unknown;
private Statistic actionFlop2 = Statistic.unknown;

private Statistic actionTurn1 = Statistic.unknown;
private Statistic actionTurn2 = Statistic.unknown;

private Statistic actionRiver1 = Statistic.unknown;
private Statistic actionRiver2 = Statistic.unknown;

/**
 * Up to three bet amounts per street, all starting at AMOUNT0 so getters never return null unless
 * a setter stores null.
 */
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

private boolean bookmark = false;
private boolean notes = false;
/**
 * Starts at -1, unlike the other int fields, which start at 0.
 */
private int category = -1 ;
private int bonus ;
private int level;
private ReplayerMonitor monitor ;
public SimplePokerHand(){
	
}
/**
 * Copies only id, session type, variant, start date, room, hand number and bookmark; tournamentId
 * takes the hand's session id and playerId takes the hero's id, so hand.getHero() must be
 * non-null. Cards, blinds, actions and results keep their defaults.
 */
public SimplePokerHand( PokerHand hand){
	this.setId(hand.getId());
	this.setSessionType(hand.getSessionType());
	this.setGameVariant(hand.getGameVariant());
	this.setStartDate(hand.getStartDate());
	this.setRoomType(hand.getRoomType());
	this.setTournamentId(hand.getSessionId());
	this.setPlayerId(hand.getHero().getId());
	this.setHandNum(hand.getHandNum());
	this.setBookmark(hand.isBookmark());
	
}
public void setCards(List<PokerCard> value) {
	cards = value;
}
/**
 * The flop packs three cards in base 52: the first is flop % 52 + 1, the second is flop / 52 % 52
 * + 1, and the third is flop / 2704 (52*52) with no +1. For example, 13625 gives 2, 3 and 5. Turn
 * and river are plain card numbers. A value of zero or below adds nothing, and the list is always
 * replaced. If the flop is skipped but the turn is set, the turn lands at index 0.
 */
public void setCards(int flop, int turn, int river) {
	cards = new ArrayList<PokerCard>();
	if (flop >0){
		cards.add(new PokerCard(flop % 52 + 1));
		cards.add(new PokerCard(flop/52 % 52 + 1));
		cards.add(new PokerCard(flop/2704));
	}
	if (turn >0){
		cards.add(new PokerCard(turn));
	}
	if (river > 0){
		cards.add(new PokerCard(river));
	}
}


/**
 * Two cards are packed as value % 52 + 1 and value / 52, the second with no +1 and no modulo. For
 * example, 165 gives 10 and 3. A value of zero or below leaves an empty list, not null.
 */
public void setPlayerCards(int value){
	this.playerCards = new ArrayList<PokerCard>();
	
	if (value >0){
		playerCards.add(new PokerCard(value % 52+1));
		playerCards.add(new PokerCard(value/52));
	}
}
/**
 * The position is 1-based: num 1 reads index 0. It returns 0 when cards is null or holds fewer
 * than num entries. num must be at least 1, because 0 would read index -1 and throw.
 */
public int getCardNum (int num){
	if ( cards !=null && cards.size() >= num){
		return cards.get(num-1).getNum();
	}
	return 0;
}
public float getSmallBlind() {
	return smallBlind;
}
public void setSmallBlind(float smallBlind) {
	this.smallBlind = smallBlind;
}
public float getBigBlind() {
	return bigBlind;
}
public void setBigBlind(float bigBlind) {
	this.bigBlind = bigBlind;
}
/**
 * Returns the larger of big blind and ante, so an ante-only structure (bigBlind 0, ante 50) yields
 * 50. When the two are equal, the ante is returned, which is the same value.
 */
public float getBigBlindForStat() {
	if (this.bigBlind > this.ante){
		return this.bigBlind;
	}else {
		return this.ante;
	}
}
public List<PokerCard> getCards() {
	return cards;
}
public RoomVariables.RoomType getRoomType() {
	return roomType;
}
public void setRoomType(RoomVariables.RoomType roomType) {
	this.roomType = roomType;
}
public PokerVariables.Currency getCurrency() {
	return currency;
}
public void setCurrency(PokerVariables.Currency currency) {
	this.currency = currency;
}
public long getHandNum() {
	return handNum;
}
public void setHandNum(long handNum) {
	this.handNum = handNum;
}
public List<PokerCard> getPlayerCards() {
	return playerCards;
}
public void setPlayerCards(List<PokerCard> playerCards) {
	this.playerCards = playerCards;
}
/**
 * Same 1-based lookup as getCardNum, and a stored card number of zero or below is reported as 0.
 */
public int getPlayerCardNum (int num){
	if ( playerCards !=null && playerCards.size() >= num){
		int cardValue = playerCards.get(num-1).getNum();
		if (cardValue>0) return cardValue ;
		else return 0;
	}else {
		return 0;
	}
}

/**
 * Returns an empty string when the hand has no card at that 1-based position.
 */
public String getPlayerCardString (int num){
	if ( playerCards !=null && playerCards.size() >= num){
		return playerCards.get(num-1).getText();
	}
	return "";
}


/**
 * Unlike the hero lookups, this does not check for null, so setVilainCards must have been called
 * before it.
 */
public int getVilainCardNum (int num){
	if (vilainCards.size() >= num){
		return	vilainCards.get(num-1).getNum();
	}
	return 0;
}
public int getPlayerPosition() {
	return playerPosition;
}
public void setPlayerPosition(int view) {
	this.playerPosition = view;
}
@JsonIgnore
public ImageIcon getIcon(){
	// The file name is the room type's string form, so a null room type asks for "null.png".
	ImageIcon icon = XImageIcon.getIcon(new String("/images/sites/icons/"+getRoomType()+".png"));
	return icon;
}
@Override
public int getPlayerId() {
	return playerId;
}
@Override
public void setPlayerId(int playerId) {
	this.playerId = playerId;
}
public String getPlayerPseudo() {
	return playerPseudo;
}
public void setPlayerPseudo(String playerPseudo) {
	this.playerPseudo = playerPseudo;
}
public String getSessionName() {
	return sessionName;
}
public void setSessionName(String sessionName) {
	this.sessionName = sessionName;
}
public boolean isPlayerAtShowDown() {
	return showDown;
}
public void setPlayerAtShowDown(boolean showdown) {
	this.showDown = showdown;
}
public int getNbPlayers() {
	return nbPlayers;
}
public void setNbPlayers(int nbPlayers) {
	this.nbPlayers = nbPlayers;
}
public float getPlayerRakeInBB() {
	return playerRakeInBB;
}
public void setPlayerRakeInBB(float playerRakeInBB) {
	this.playerRakeInBB = playerRakeInBB;
}
public float getTotalRakeInBB() {
	return totalRakeInBB;
}
public void setTotalRakeInBB(float totalRakeInBB) {
	this.totalRakeInBB = totalRakeInBB;
}
public int getTournamentId() {
	return tournamentId;
}
public void setTournamentId(int tournamentId) {
	this.tournamentId = tournamentId;
}
public float getAnte() {
	return ante;
}
public void setAnte(float ante) {
	this.ante= ante;
}
public int getPlayers() {
	return players;
}
public void setPlayers(int players) {
	this.players= players;
}

public PokerVariables.GameVariant getGameVariant() {
	return gameVariant;
}
public void setGameVariant(PokerVariables.GameVariant gameVariant) {
	this.gameVariant = gameVariant;
}
public boolean isShowDown() {
	return showDown;
}
public void setShowDown(boolean showDown) {
	this.showDown = showDown;
}

public void setStartDate(Timestamp startDate) {
	this.startDate = startDate;
}
public Timestamp getStartDate() {
	return startDate;
}

public int getSessionType() {
	return sessionType;
}
public void setSessionType(int sessionType) {
	this.sessionType = sessionType;
}
public float getPot() {
	return pot;
}
public void setPot(float pot) {
	this.pot = pot;
}
public Statistic getActionPreflop1() {
	return actionPreflop1;
}
public void setActionPreflop1(Statistic value) {
	this.actionPreflop1 = value;
}
public Statistic getActionPreflop2() {
	return actionPreflop2;
}
public void setActionPreflop2(Statistic value) {
	this.actionPreflop2 = value;
}
public Statistic getActionFlop1() {
	return actionFlop1;
}
public void setActionFlop1(Statistic actionflop1) {
	this.actionFlop1 = actionflop1;
}
/**
 * Reports the hero's effective flop action: the second flop action if present, otherwise the
 * first.
 */
public Statistic getActionFlop() {
	if (this.actionFlop2.isNotEmpty()) return this.actionFlop2;
	return this.actionFlop1;
	
}
public Statistic getActionFlop2() {
	return actionFlop2;
}
public void setActionFlop2(Statistic actionflop2) {
	this.actionFlop2 = actionflop2;
}
public Statistic getActionTurn1() {
	return actionTurn1;
}
public void setActionTurn1(Statistic actionturn1) {
	this.actionTurn1 = actionturn1;
}
public Statistic getActionTurn2() {
	return actionTurn2;
}
public Statistic getActionTurn() {
	if (this.actionTurn2.isNotEmpty()) return this.actionTurn2;
	return this.actionTurn1;
	
}
public void setActionTurn2(Statistic actionturn2) {
	this.actionTurn2 = actionturn2;
}
public Statistic getActionRiver1() {
	return actionRiver1;
}
public void setActionRiver1(Statistic actionriver1) {
	this.actionRiver1 = actionriver1;
}
public Statistic getActionRiver2() {
	return actionRiver2;
}
public Statistic getActionRiver() {
	if (this.actionRiver2.isNotEmpty()) return this.actionRiver2;
	return this.actionRiver1;
	
}
public void setActionRiver2(Statistic actionriver2) {
	this.actionRiver2 = actionriver2;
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
public int getPercentage() {
	return percentage;
}
public void setPercentage(int percentage) {
	this.percentage = percentage;
}
public String getVilainPseudo() {
	return vilainPseudo;
}
public void setVilainPseudo(String vilainPseudo) {
	this.vilainPseudo= vilainPseudo;
}
public int getVilainCategory() {
	return vilainCategory;
}
public void setVilainCategory(int vilainCategory) {
	this.vilainCategory= vilainCategory;
}


public List<PokerCard> getVilainCards() {
	return vilainCards;
}
@JsonIgnore
public List<ShowdownPlayer> getShowdownPlayers() {
	return showdownPlayers;
}
public void setShowdownPlayers(List<ShowdownPlayer> showdownPlayers) {
	this.showdownPlayers= showdownPlayers;
}
/**
 * Counts showdown entries whose player id differs from vilainId, so the tracked villain is
 * excluded. A null list counts as 0. For example, entries with ids 7, 9 and 7 and a vilainId of 7
 * give 1.
 */
@JsonIgnore
public int getOtherVilainsCount() {
	int count = 0;
	if (showdownPlayers!=null) {
		for (ShowdownPlayer showdownPlayer : showdownPlayers) {
			if (showdownPlayer.getPlayerId() !=vilainId) {
				count++;
			}
		}
	}
	return count;
	
}
public void setVilainCards(List<PokerCard> vilainCards) {
	this.vilainCards= vilainCards;
}
public Statistic getActionPreflop( ) {
	if (this.actionPreflop2.isNotEmpty()) return this.actionPreflop2;
	return this.actionPreflop1;
	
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

public ReplayerMonitor getMonitor() {
	return monitor;
}
public void setMonitor(ReplayerMonitor monitor) {
	this.monitor = monitor;
}
public int getCategory() {
	return category;
}
public void setCategory(int category) {
	this.category = category;
}
public int getBonus() {
	return bonus;
}
public void setBonus(int bonus) {
	this.bonus = bonus;
}
public int getLevel() {
	return level;
}
public void setLevel(int level) {
	this.level = level;
}


/**
 * Matches against either SimplePokerHand or PokerHand. Two hands are equal when their room types
 * are identical and either the hand numbers match with this hand's number above 0, or the ids
 * match with this id above 0. For example, two hands with handNum 0 and id 12 in the same room are
 * equal through the id branch. Only this object's values are checked for positivity.
 */
@Override
public boolean equals(Object hand){
	if  ( (hand!= null && this !=null  )
			&& 
			( hand instanceof SimplePokerHand) ) {
		SimplePokerHand newHand =(SimplePokerHand) hand; 
		return (this.getHandNum()>0 && newHand.getHandNum() == this.getHandNum()  && newHand.getRoomType() == this.getRoomType() )  || 
					 ( this.getId()>0 && newHand.getId() == this.getId() && newHand.getRoomType()==this.getRoomType());
	}else if  (hand!= null && this !=null  )
			 {
		if ( hand instanceof PokerHand){
			PokerHand newHand =(PokerHand) hand; 
			return (this.getHandNum()>0 && newHand.getHandNum() == this.getHandNum()  && newHand.getRoomType() == this.getRoomType() )  || 
						 ( this.getId()>0 && newHand.getId() == this.getId() && newHand.getRoomType()==this.getRoomType());
		}
		
	}
	return false;
}

public float getBbStart() {
	return bbStart;
}
public void setBbStart(float bbStart) {
	this.bbStart = bbStart;
}
public float getBbWon() {
	return bbWon;
}
public void setBbWon(float bbWon) {
	this.bbWon = bbWon;
}
public float getBbWonEv() {
	return bbWonEv;
}
public void setBbWonEv(float bbWonEv) {
	this.bbWonEv = bbWonEv;
}
/**
 * The gap between actual and expected winnings, in big blinds. For example, bbWon 5 and bbWonEv
 * 3.5 give 1.5.
 */
public float getDiffEv() {
	return bbWon-bbWonEv;
}
public HandFinalResult getResult() {
	return result;
}
public void setResult(HandFinalResult result) {
	this.result = result;
}
/**
 * Maps each WIN_SHOWDOWN and LOOSE_SHOWDOWN result to its street. Every other result, including
 * EMPTY, gives NONE.
 */
public PokerVariables.Step getShowDownStreet(){
	PokerVariables.Step street = PokerVariables.Step.NONE;
	switch (getResult()){
	case PREFLOP_WIN_SHOWDOWN :
		street = PokerVariables.Step.PREFLOP;
		break;
	case PREFLOP_LOOSE_SHOWDOWN :
		street = PokerVariables.Step.PREFLOP;
		break;
	case FLOP_WIN_SHOWDOWN :
		street = PokerVariables.Step.FLOP;
		break;
	case FLOP_LOOSE_SHOWDOWN :
		street = PokerVariables.Step.FLOP;
		break;
	case TURN_WIN_SHOWDOWN :
		street = PokerVariables.Step.TURN;
		break;
	case TURN_LOOSE_SHOWDOWN :
		street = PokerVariables.Step.TURN;
		break;
	case RIVER_WIN_SHOWDOWN :
		street = PokerVariables.Step.RIVER;
		break;
	case RIVER_LOOSE_SHOWDOWN :
		street = PokerVariables.Step.RIVER;
		break;
	default:
		break;
	}
	
	return street ;
}
public int getVilainId() {
	return vilainId;
}
public void setVilainId(int vilainId) {
	this.vilainId = vilainId;
}
public float getBbWonVsHero() {
	return bbWonVsHero;
}
public void setBbWonVsHero(float bbWonVsHero) {
	this.bbWonVsHero = bbWonVsHero;
}
public float getBbWonVsHeroEv() {
	return bbWonVsHeroEv;
}
public void setBbWonVsHeroEv(float bbWonVsHeroEv) {
	this.bbWonVsHeroEv = bbWonVsHeroEv;
}
public float getBbWonLineEv() {
	return bbWonLineEv;
}
public void setBbWonLineEv(float bbWonLineEv) {
	this.bbWonLineEv = bbWonLineEv;
}
/**
 * Returns the standalone card field, not the value decoded into playerCards.
 */
public int getPlayerCard1(){
	return playerCard1;
}
public void setPlayerCard1(int playerCard1){
	this.playerCard1=playerCard1;
}
public int getPlayerCard2(){
	return playerCard2;
}
public void setPlayerCard2(int playerCard2){
	this.playerCard2=playerCard2;
}
/**
 * Read-only record of one player shown at showdown. The card list reference is stored as given.
 */
public static class ShowdownPlayer {
	private final int playerId;
	private final String pseudo;
	private final int position;
	private final List<PokerCard> cards;
	private final float bbWon;
	
	public ShowdownPlayer(int playerId, String pseudo,int position, List<PokerCard> cards, float bbWon) {
		this.playerId=playerId;
		this.pseudo=pseudo;
		this.position=position;
		this.cards=cards;
		this.bbWon= bbWon;
		
	}

	public int getPlayerId() {
		return playerId;
	}

	public String getPseudo() {
		return pseudo;
	}

	public int getPosition() {
		return position;
	}
	/**
	 * 1-based like the outer lookups, but it does not check cards for null, so the constructor
	 * must receive a list.
	 */
	public int getCardNum(int num) {
		if ( cards.size() >= num){
			return cards.get(num-1).getNum();
		}
		return 0;
	}

	public float getBbWon() {
		return bbWon;
	}

	
	
}
	/**
	 * Holds what init produces. It stays null until init runs.
	 */
	SimplePokerHand fullPokerHand =null;
	@Override
	public void init() {
		super.init();
		if (getId()>=0){
			fullPokerHand = SelnolinApplication.getHandService().getSimpleHandSummary(getId(), getPlayerId(), module,heroData);
		}else{
			fullPokerHand = new SimplePokerHand();
		}
	}
	/**
	 * Synchronized so that concurrent callers of this method cannot both see the hand as not yet
	 * inited and run init twice. Direct calls to init do not take this lock.
	 */
	public synchronized SimplePokerHand getSimpleHand(){
		if (!isInited())init();
		return fullPokerHand;
	}

}
