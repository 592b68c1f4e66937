/*
 * Builds the replayer's model of one poker hand from a PokerHand: header values, a pruned and
 * ordered list of ReplayAction snapshots, and optionally per-player HUD statistics. Each PokerHand
 * constructor copies the header, reads the background and table settings, then calls
 * compileActions, which needs the hero already stored. The HUD constructor then runs
 * compileStatistics while the real pseudos are still in place. Afterwards, when pseudos must be
 * hidden or statistics exist, it renames pseudos in the actions, their players and the statistics
 * keys to "hero" or "player <seat>".
 */
package com.selnolin.gui.replayer.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.gui.hud.common.HudLabel;
import com.selnolin.x3.gui.hud.common.HudPlayerWindow;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("serial")
public class ReplayHand implements StatisticVariables, FilterVariables, HudVariables {

	/**
	 * These initial values are all the no-arg constructor leaves; mainSeat, anonymous,
	 * showAllCards, visibility and fullSession are set by neither PokerHand constructor, so they
	 * keep them until a setter runs.
	 */
	private RoomVariables.RoomType roomType = RoomVariables.RoomType.REPLAYER;
	private String sessionName = "";
	private int sessionType = 1;
	private GameSpecialty gameSpecialty = GameSpecialty.FREEZEOUT_TYPE;
	private GameStructure gameStructure = GameStructure.NORMAL;
	private PokerVariables.GameVariant gameVariant = PokerVariables.GameVariant.NO_LIMIT_HOLD_EM;
	private long handNum = 0;
	private Timestamp startDate;
	private float smallBlind = 0F;
	private float bigBlind = 0F;
	private float ante = 0F;
	private float potSize = 0F;
	private float holdUpAmount = 0F;
	private PokerVariables.Currency currency = null;
	private int nbSeats = 0;
	private int nbSeatsForReplayer = 0;
	private int buttonSeat = 0;
	private int mainSeat = 0;
	private String hero = "";
	private boolean anonymous = false;
	private boolean showAllCards = false;
	private int visibility = 1;
	
	/**
	 * With Jackson's NON_DEFAULT inclusion this flag is left out of serialized output while it is
	 * false.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	private boolean fullSession = false;
	/**
	 * Null when buyInText has no buy-in to show; NON_NULL then leaves the property out of
	 * serialized output.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String buyIn = null;
	private int level = 0;
	/**
	 * Kept when reading the replayer.background setting throws, which is not the "Dark2" fallback
	 * passed to that lookup.
	 */
	private String background = "Dark1";
	private int table = 1;

	private final List<ReplayAction> actions = new ArrayList<>();
	/**
	 * Keyed by pseudo as createPlayerLabel writes it, then re-keyed by the HUD constructor when
	 * pseudos are hidden.
	 */
	private final HashMap<String,ReplayData> statistics = new HashMap<>();

	public ReplayHand() {
	}
	
	public ReplayHand(PokerHand hand) { 
		
		setHandNum(hand.getHandNum());
		setSmallBlind(hand.getSmallBlind());
		setBigBlind(hand.getBigBlindOfHand());
		setAnte(hand.getAnte());
		setPotSize(hand.getPotSize());
		setHoldUpAmount(hand.getHoldUpAmount());
		setCurrency(hand.getCurrency());
		setSessionName(hand.getSessionName());
		setSessionType(hand.getSessionType());
		setBuyIn(buyInText(hand));
		setLevel(hand.getLevel());
		setGameSpecialty(hand.getGameSpecialty());
		setGameStructure(hand.getGameStructure());
		setGameVariant(hand.getGameVariant());
		setRoomType(hand.getRoomType());
		setNbSeats(hand.getNbSeats());
		setNbSeatsForReplayer(hand.getNbSeatsForReplayer());
		setButtonSeat(hand.getButtonSeat());
		setStartDate(hand.getStartDate());
		setHero(hand.getHero().getPseudo());

		// A failed settings lookup is only logged and the field initializer stays; the table
		// setting below works the same way with a fallback of 1.
		try { 
			setBackground(SelnolinApplication.getParametersService().getPropertyString("replayer.background","Dark2"));
		} catch(Exception e) {
			SelnolinUtils.error("Wrong replayer background");
		}
		
		try { 
			setTable(SelnolinApplication.getParametersService().getPropertyInt("replayer.table",1));
		} catch(Exception e) {
			SelnolinUtils.error("Wrong replayer table");
		}

		// Must follow setHero, because compileActions compares showdown players against getHero().
		compileActions(hand);
	}

	public ReplayHand(PokerHand hand, HUD hud, boolean showPseudos) { 
		
		setHandNum(hand.getHandNum());
		setSmallBlind(hand.getSmallBlind());
		setBigBlind(hand.getBigBlindOfHand());
		setAnte(hand.getAnte());
		setPotSize(hand.getPotSize());
		setHoldUpAmount(hand.getHoldUpAmount());
		setCurrency(hand.getCurrency());
		setSessionName(hand.getSessionName());
		setSessionType(hand.getSessionType());
		setBuyIn(buyInText(hand));
		setLevel(hand.getLevel());
		setGameSpecialty(hand.getGameSpecialty());
		setGameStructure(hand.getGameStructure());
		setGameVariant(hand.getGameVariant());
		setRoomType(hand.getRoomType());
		setNbSeats(hand.getNbSeats());
		setNbSeatsForReplayer(hand.getNbSeatsForReplayer());
		setButtonSeat(hand.getButtonSeat());
		setStartDate(hand.getStartDate());
		setHero(hand.getHero().getPseudo());

		try { 
			setBackground(SelnolinApplication.getParametersService().getPropertyString("replayer.background","Dark2"));
		} catch(Exception e) {
			SelnolinUtils.error("Wrong replayer background");
		}
		
		try { 
			setTable(SelnolinApplication.getParametersService().getPropertyInt("replayer.table",1));
		} catch(Exception e) {
			SelnolinUtils.error("Wrong replayer table");
		}

		compileActions(hand);
		
		boolean hasStats = false;
		// Statistics are gathered only for a non-null HUD that shows labels and is not permanently
		// hidden; otherwise the map stays empty.
		if(hud!=null && hud.isShowLabels() && !hud.isForeverHidden()) { 
			compileStatistics(hand, hud);
			hasStats = true;
		}
		
		// Having statistics forces renaming even when showPseudos is true, so this constructor
		// never keys statistics by real pseudos.
		if(!showPseudos || hasStats) { 

			// Replace pseudos with "hero" or "player <seat>"
			String hero = getHero();
			setHero("hero");
			
			for(ReplayAction action : actions) { 

				String pseudo = action.getPseudo();
				
				// For ordinary actions the actor's seat comes from the action's own player
				// snapshots; an action with an empty pseudo is left unchanged, player list
				// included.
				if(action.getEventType()!=HandEventType.STEP) {
					if(!pseudo.isEmpty()) { 
						int seat = 0;
						for(ReplayPlayer player : action.getPlayers()) { 
							if(player.getPseudo().equals(pseudo)) { 
								seat = player.getSeat();
							}
							if(player.getPseudo().equals(hero)) { 
								player.setPseudo("hero");
							} else { 
								if(!player.getPseudo().isEmpty()) player.setPseudo("player " + player.getSeat());
							}
						}
						if(pseudo.equals(hero)) { 
							action.setPseudo("hero");
						} else { 
							// If no snapshot matched the acting pseudo, seat is still 0 and the
							// action is labelled "player 0".
							if(!pseudo.isEmpty()) action.setPseudo("player " + seat);
						}
					}
				} else { 

					// Step markers have no actor, so seats are looked up on the PokerHand by
					// pseudo, which must find each non-hero, non-empty pseudo.
					for(ReplayPlayer player : action.getPlayers()) { 
						if(!player.getPseudo().isEmpty()) { 
							if(player.getPseudo().equals(hero)) { 
								player.setPseudo("hero");
							} else { 
								if(!player.getPseudo().isEmpty()) player.setPseudo("player " + hand.getPlayer(player.getPseudo()).getSeat());
							}
						}
					}
				}
			}

			// A new map is filled and copied back because the statistics field is final and is
			// being iterated; empty non-hero keys are dropped.
			HashMap<String,ReplayData> finalStatistics = new HashMap<>();
			for(String pseudo : statistics.keySet()) { 
				ReplayData replayData = statistics.get(pseudo);
				if(pseudo.equals(hero)) { 
					finalStatistics.put("hero", replayData);
				} else { 
					if(!pseudo.isEmpty()) finalStatistics.put("player " + hand.getPlayer(pseudo).getSeat(), replayData);
				}
			}
			statistics.clear();
			statistics.putAll(finalStatistics);
		}
	}

	/**
	 * Flattens the hand's steps into ReplayActions: a STEP marker per street followed by that
	 * street's actions, then bounty wins, each built with the previously appended action. A
	 * backward pass then prunes entries and turns the latest SHOW or MUCK into a showdown marker.
	 * Finally the latest INIT-step action replaces the first surviving entry as the preflop
	 * marker.
	 */
	private void compileActions(PokerHand hand) {

		hand.compilePercentsStreet();
		
		List<PokerAction> endActions = new ArrayList<>();

		for(PokerStep step : hand.getSteps()) { 

			// Markers start with a zero pot and take the pot of the last appended action.
			PokerAction stepAction = new PokerAction(null, HandEventType.STEP, 0F, step.getStep());
			stepAction.setStep(step); 

			// Only a non-preflop step may open the list; the PREFLOP branch always reads the last
			// appended action, so an earlier step must precede it.
			if(step.getStep()!=PokerVariables.Step.PREFLOP) {
				if(actions.size()==0) {
					actions.add(new ReplayAction(stepAction, step.getStep(), null, hand));
				} else { 
					stepAction.setPotSize(actions.get(actions.size()-1).getPotSize());
					actions.add(new ReplayAction(stepAction, step.getStep(), actions.get(actions.size()-1), hand));
				}
			} else { 
				stepAction.setPotSize(actions.get(actions.size()-1).getPotSize());
				actions.add(new ReplayAction(stepAction, step.getStep(), actions.get(actions.size()-1), hand));
			}

			for(PokerAction action : step.getActions()) { 
				// WIN_BOUNTY actions wait until every street is appended, FINISH actions are
				// dropped, and the rest are appended in order.
				switch (action.getEventType()) { 
				case WIN_BOUNTY :
					endActions.add(action);
					break;
				case FINISH:
					break;
				default:
					// A zero pot inherits the previous one: after a marker at 12.5 a zero-pot
					// check also shows 12.5.
					if(action.getPotSize()==0F) action.setPotSize(actions.get(actions.size()-1).getPotSize());
					actions.add(new ReplayAction(action, step.getStep(), actions.get(actions.size()-1), hand));
				}
			}
		}

		for(PokerAction action : endActions) { 
			if(action.getPotSize()==0F) action.setPotSize(actions.get(actions.size()-1).getPotSize());
			actions.add(new ReplayAction(action, hand.getLastStep().getStep(),actions.get(actions.size()-1), hand));
		}
		
		ReplayAction lastInitAction = null;
		ReplayAction lastShowAction = null;

		// Walking from the end keeps the indexes still to visit valid after remove(k), and makes
		// the first SHOW or MUCK met the latest one.
		for(int k=actions.size()-1;k>=0;k--) { 

			ReplayAction action = actions.get(k);

			// False only for a SHOW or MUCK met while lastShowAction is null, i.e. the latest,
			// which is kept; any earlier SHOW or MUCK reaches the inner else and is removed.
			if(action.getEventType()!=HandEventType.SHOW && action.getEventType()!=HandEventType.MUCK || lastShowAction!=null) { 

				if(action.getEventType()!=HandEventType.SHOW && action.getEventType()!=HandEventType.MUCK || lastShowAction==null) { 
					
					if(action.getStep()==PokerVariables.Step.INIT) { 

						if(lastInitAction==null) lastInitAction = actions.get(k);
						actions.remove(k);
					} else  { 

						// Showdown results, antes and SHOWDOWN or SUMMARY markers are removed;
						// other actions survive unless flagged as skip.
						if(action.getEventType()==HandEventType.AT_SHOWDOWN || action.getEventType() == HandEventType.WON_HAND || action.getEventType() == HandEventType.MUCK || action.getEventType() == HandEventType.REALLYMUCK || action.getEventType()==HandEventType.POSTS_ANTE || (action.getEventType() == HandEventType.STEP 
								&& (action.getStep()==PokerVariables.Step.SHOWDOWN || action.getStep()==PokerVariables.Step.SUMMARY))) { 
							actions.remove(k);		
						} else { 
							if(action.isSkip()) { 
								actions.remove(k);
							}
						}
					}
				} else { // Remove show/muck actions before the last one
					actions.remove(k);
				}
			} else { 
				lastShowAction = action;
			}
			// Runs for removed actions too: the action takes the cards of the nearest earlier
			// action holding more cards, e.g. an action with 0 cards after one with 3 takes those
			// 3.
			for(int j=k-1;j>=0;j--) { 
				if(actions.get(j).getNbCards()>action.getNbCards()) { 
					action.setCards(actions.get(j).getCards());
					break;
				}
			}
		}

		// The kept SHOW or MUCK becomes the SHOWDOWN marker, with players who showed cards
		// highlighted as showing.
		if(lastShowAction!=null) { 
			lastShowAction.setEventType(HandEventType.STEP);
			lastShowAction.setStep(PokerVariables.Step.SHOWDOWN);
			for(ReplayPlayer player : lastShowAction.getPlayers()) { 
				if(player.isShowedCards()) { 
					player.setCurrent(true);
					player.setEventType(HandEventType.SHOW);
				}
				// Applied after the showed-cards test, so the hero is never highlighted here even
				// after showing.
				if(player.getPseudo().equals(getHero())) { 
					player.setCurrent(false);
					player.setEventType(HandEventType.NONE);
				}
			}
		}

		// Needs a non-empty list and at least one INIT action; the first surviving entry is
		// dropped and the latest INIT snapshot, stripped of its actor, takes its place as the
		// PREFLOP marker.
		actions.remove(0);
		lastInitAction.setPseudo("");
		lastInitAction.setEventType(HandEventType.STEP); 
		lastInitAction.setStep(PokerVariables.Step.PREFLOP); 
		ReplayAction firstAction = actions.get(0);
		for(ReplayPlayer player : lastInitAction.getPlayers()) { 
			player.setCurrent(false);
			player.setEventType(HandEventType.NONE);
			// Percentages come from the action that follows the marker, read before the marker is
			// inserted at index 0.
			player.setPercentage(firstAction.getPlayer(player).getPercentage());

		}
		actions.add(0, lastInitAction);
	}

	/**
	 * Adds an entry per HUD window with a player, skipping the hero only when the HUD display
	 * service hides the hero; hero still holds the real pseudo at this point.
	 */
	private void compileStatistics(PokerHand hand, HUD hud) { 

		for(HudPlayerWindow window : hud.getHudPlayerWindows()) { 

			if(window.getPlayer() != null) {
				HudLabel hudLabel = window.getHudLabel();

				if(!hudLabel.getPlayer().getPseudo().equals(hero) || !SelnolinApplication.getHudDisplayService().isHudHideHero()) {
					createPlayerLabel(hudLabel);
				}
			}
		}
	}
	
	/**
	 * Serializes puts into the statistics HashMap made through createPlayerLabel.
	 */
	Object lock = new Object();
	
	/**
	 * A later label for the same pseudo replaces the earlier entry.
	 */
	public void createPlayerLabel(HudLabel hudLabel) {
		
		synchronized (lock) {			
			ReplayData replayData = new ReplayData(hudLabel);
			statistics.put(hudLabel.getPlayer().getPseudo(),replayData);
		}
	}

	public RoomVariables.RoomType getRoomType() {
		return roomType;
	}

	public void setRoomType(RoomVariables.RoomType roomType) {
		this.roomType = roomType;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public int getSessionType() {
		return sessionType;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	/**
	 * Only session type 1 with a game and currency gets text, otherwise null. A negative buy-in
	 * gives "-", zero with Currency.PLAYMONEY gives the "currency.-2" message, and anything else
	 * the amount to two decimals, a space and the "currency.logo.<currency>" message.
	 */
	private static String buyInText(PokerHand hand) { 
		PokerGame game = hand.getGame();
		if(hand.getSessionType() == 1 && game!=null && game.getCurrency()!=null) { 

			if(game.getBuyInWithRake() < 0F) { 
				return "-";
			} else if(game.getBuyInWithRake()==0F && game.getCurrency() == PokerVariables.Currency.PLAYMONEY) { 
				return I18NManager.getMessage("currency.-2");
			} else { 
				return SelnolinUtils.getDecimalFloat(game.getBuyInWithRake(),2) + " " + I18NManager.getMessage("currency.logo." + game.getCurrency());
			}
		} else { 
			return null;
		}
	}
	
	public String getBuyIn() { 
		return buyIn;
	}
	public void setBuyIn(String buyIn) { 
		this.buyIn = buyIn;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public GameSpecialty getGameSpecialty() {
		return gameSpecialty;
	}

	public void setGameSpecialty(GameSpecialty gameSpecialty) {
		this.gameSpecialty = gameSpecialty;
	}

	public GameStructure getGameStructure() {
		return gameStructure;
	}

	public void setGameStructure(GameStructure gameStructure) {
		this.gameStructure = gameStructure;
	}

	public PokerVariables.GameVariant getGameVariant() {
		return gameVariant;
	}

	public void setGameVariant(PokerVariables.GameVariant gameVariant) {
		this.gameVariant = gameVariant;
	}

	public long getHandNum() {
		return handNum;
	}

	public void setHandNum(long handNum) {
		this.handNum = handNum;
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

	public float getAnte() {
		return ante;
	}

	public void setAnte(float ante) {
		this.ante = ante;
	}

	public float getPotSize() {
		return potSize;
	}

	public void setPotSize(float potSize) {
		this.potSize = potSize;
	}

	public float getHoldupAmount() {
		return holdUpAmount;
	}

	public void setHoldUpAmount(float holdUpAmount) {
		this.holdUpAmount = holdUpAmount;
	}

	public PokerVariables.Currency getCurrency() {
		return currency;
	}

	public void setCurrency(PokerVariables.Currency currency) {
		this.currency = currency;
	}

	public int getNbSeats() {
		return nbSeats;
	}
	
	public void setNbSeats(int nbSeats) {
		this.nbSeats = nbSeats;
	}

	public int getNbSeatsForReplayer() {
		return nbSeatsForReplayer;
	}
	
	public void setNbSeatsForReplayer(int nbSeatsForReplayer) {
		this.nbSeatsForReplayer = nbSeatsForReplayer;
	}

	public int getButtonSeat() {
		return buttonSeat;
	}
	
	public void setButtonSeat(int buttonSeat) {
		this.buttonSeat = buttonSeat;
	}

	public int getMainSeat() {
		return mainSeat;
	}

	public void setMainSeat(int mainSeat) {
		this.mainSeat = mainSeat;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public List<ReplayAction> getActions() {
		return actions;
	}

	public String getHero() {
		return hero;
	}
	
	public void setHero(String hero) {
		this.hero = hero;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public boolean isShowAllCards() {
		return showAllCards;
	}

	public void setShowAllCards(boolean showAllCards) {
		this.showAllCards = showAllCards;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public int getTable() {
		return table;
	}

	public void setTable(int table) {
		this.table = table;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public HashMap<String, ReplayData> getStatistics() {
		return statistics;
	}
	
	public boolean isFullSession() { 
		return fullSession;
	}

	public void setFullSession(boolean fullSession) {
		this.fullSession = fullSession;
	}
}
