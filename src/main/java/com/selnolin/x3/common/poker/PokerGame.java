package com.selnolin.x3.common.poker;

import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.common.ImportVariables;
import com.selnolin.x3.server.game.common.RoomImport;
import com.selnolin.x3.server.log.common.Log;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;

/**
 * Represents a poker session/game with all related information
 */
public class PokerGame extends TableContent implements GlobalVariables, ImportVariables, FilterVariables {

	/* Id of this session */
	private int id = 0;
	/* Temporary id of this session */
	private int tempId;
	/* Tournament id */
	private long tid;
	/* Room of this session */
	private RoomVariables.RoomType roomType = RoomVariables.RoomType.MANUAL_IMPORT;
	/* Temporary tournament id */
	private String tidTemp = "";
	/* Start date */
	private Timestamp startDate = null;
	/* End date */
	private Timestamp endDate = null;
	/* Number of players */
	private int nbPlayers;
	/* Prizepool */
	private float prizepool;
	/* Prizepool type */
	private int prizepoolType;
	/* Number of seats */
	private int nbSeats;
	/* Table size */
	private int tableSize;
	/* Number of seats for this game for HUD stats */
	private int nbSeatsForHUD = 0;
	/* Buy-in, rake included */
	private float buyInWithRake;
	/* Rake */
	private float rake;
	/* Rebuy amount */
	private float rebuy;
	/* Bounty */
	private float bounty = 0f;
	/* Currency */
	private PokerVariables.Currency currency;

	/* Other properties */

	/* Hero in this session */
	private PokerPlayer hero;
	/* Hands in this session */
	private TotalList<PokerHand> hands = new TotalList<PokerHand>();
	/* Variant of poker game */
	private PokerVariables.GameVariant variant = PokerVariables.GameVariant.NO_LIMIT_HOLD_EM;

	/**
	 * Game type : 1 for tournament, 2 for cash game
	 */
	private int sessionType = 1;
	/**
	 * Game specialty
	 */
	private GameSpecialty specialty = GameSpecialty.FREEZEOUT_TYPE;
	/**
	 * Session's name, given by the room
	 */
	private String name = "";
	/**
	 * Small blind amount for a cash game
	 */
	private float sbCashGame;
	/**
	 * Big blind amount for a cash game
	 */
	private float bbCashGame;
	/**
	 * Initial chips in a tournament
	 */
	private final Float initialChips = 0f;
	/**
	 * If session is a satellite
	 */
	private boolean sat = false;
	/**
	 * If is a duplicate of another session already in Selnolin
	 */
	private boolean duplicate = false;
	/**
	 * Number of hands in session
	 */
	private int nbHands;
	/**
	 * Players in this session
	 */
	private final TotalList<PokerPlayer> players = new TotalList<PokerPlayer>();
	/**
	 * Players in this session, stored by pseudo
	 */
	private final Hashtable<String, PokerPlayer> playersByPseudo = new Hashtable<String, PokerPlayer>();
	/**
	 * Files that are composing this game
	 */
	private List<File> files = new CopyOnWriteArrayList<File>();
	/**
	 * Current file being read for the game
	 */
	private File currentFile = null;
	/**
	 * Number of lines read in file(s) of the game
	 */
	private int linesRead = 0;
	/**
	 * Pseudo of hero for this session
	 */
	private String pseudoHero = "";
	/**
	 * If session is the summary of another session
	 */
	private boolean summary = false;
	/**
	 * File Name for this Session
	 */
	private String fileName = "";
	/**
	 * Flag for error for this game
	 */
	private boolean error = false;
	/**
	 * Lowest error type set for this game
	 */
	private int errorType = 100;
	/**
	 * New game being empty after hand import
	 */
	private boolean newGameEmpty = false;
	/**
	 * Amount of KO earned for this sessions, if any
	 */
	private float amountKO = 0f;
	/**
	 * If the CG session has been cut
	 */
	private boolean sessionCGcutted = false;

	/**
	 * Overwritten by addHand with each added hand's table.
	 */
	private int table = 1;

	/**
	 * Last modification date of this game
	 */
	private Calendar modified = Calendar.getInstance();

	/**
	 * If the import of this session is finished
	 */
	private boolean finished = false;

	/**
	 * HUD used for this session
	 */
	private HUD hud = null;

	/**
	 * If session is saved in database
	 */
	private boolean saved = false;

	/**
	 * Month of session's date
	 */
	private int month = 1;

	/**
	 * Year of session's date
	 */
	private int year = 1970;

	/**
	 * If old hands have been added
	 */
	private boolean oldHandsAdded = false;

	/**
	 * Free license flag
	 */
	private boolean FreeLicense = true;

	/**
	 * Full license only flag
	 */
	private boolean OnlyFullLicense = false;

	/**
	 * If no hand comes from loadHUD
	 */
	private boolean noneHandsFromLoadHUD = false;

	/**
	 * Number of Sessions for Aggregated Sessions
	 */
	private int nbSessions = 0;

	/**
	 * If it is a Sit'N'Go
	 */
	private boolean sitandgo = false;

	/**
	 * If this session is bookmarked
	 */
	private boolean bookmark = false;

	/**
	 * If this session has notes
	 */
	private boolean notes = false;

	/**
	 * This session's category
	 */
	private int category = -1;

	/**
	 * Game structure used for this session
	 */
	private GameStructure gameStructure = GameStructure.NORMAL;

	/**
	 * New hands imported in BD for this session
	 */
	private int newHandsInBD = 0;

	/**
	 * Logs for this session
	 */
	private List<Log> logs = new CopyOnWriteArrayList<Log>();

	/**
	 * Room where this session is imported from
	 */
	private RoomImport roomImport;

	/**
	 * Sessions in the same eventual group for this session
	 */
	private final List<PokerGame> otherSessions = new ArrayList<PokerGame>();

	/**
	 * Game session id
	 */
	private long gameSessionId = 0;

	/**
	 * If this session has been edited
	 */
	private boolean edited = false;

	/**
	 * Creates a new empty session
	 */
	public PokerGame(String i18n) {
	}

	/**
	 * Copies identity, naming and seat settings. The hero and the hands list are shared with the
	 * source, not duplicated. The player list and pseudo map are new containers holding the same
	 * player objects, and handsNumsTable starts empty.
	 */
	public PokerGame(PokerGame game) {
		this.setId(game.getId());
		// Set before setNbSeatsForHud at 305, which forces 10 for IGAMING and NETWORK_888 rooms.
		this.setRoomType(game.getRoomType());
		this.setTempId(game.getTempId());
		// A source with tid 0 prints a stack trace through setTid here.
		this.setTid(game.getTid());
		this.setTidTemp(game.getTidTemp());
		this.setHero(game.getHero());
		this.setPseudoHero(game.getPseudoHero());
		this.setHands(game.getHands());
		this.getPlayers().addAll(game.getPlayers());
		this.getPlayersByPseudo().putAll(game.getPlayersByPseudo());
		this.setGameVariant(game.getGameVariant());
		this.setGameStructure(game.getGameStructure());
		this.setSessionType(game.getSessionType());
		// getGameSpecialty returns the satellite variant when the source is a satellite, and
		// setGameSpecialty raises sat again for those variants, so the satellite flag carries over
		// through this pair.
		this.setGameSpecialty(game.getGameSpecialty());
		// getName drops a "HUD:" prefix, so the copy's name never has it. setName also trims.
		this.setName(game.getName());
		this.setTable(game.getTable());
		this.setNbSeats(game.getNbSeats());
		this.setNbSeatsForHud(game.getNbSeatsForHud());
		this.setCurrency(game.getCurrency());
	}

	/**
	 * Makes calculations after a hand has been added in the session
	 *
	 * @param hand the last hand added
	 */
	public void makeCalculsForMyGames(PokerHand hand) {
		// For each player in the hand, net chips are end chips minus the seat's starting chips:
		// 1500 at the start and 2300 at the end give +800.
		for (PokerPlayer player : hand.getPlayers()) {
			float chipsWon = player.getChips() - hand.getHandSeat(player.getSeat()).getStartingChips();
			player.setNetChips(chipsWon);
			if (player.equals(hand.getHero())) {
				hand.getHero().setNetChips(chipsWon);
			}
			if (player.equals(this.hero)) {
				this.hero.addNetChipsSession(chipsWon);
			}
			// The session keeps its own copy per pseudo. The result is added there, as well as to
			// the hand's player and, when it matches, to the session hero.
			if (this.getPlayer(player) != null) {
				this.getPlayer(player).addNetChipsSession(chipsWon);
			}
			// EV equals the real result, except for players whose seat reached a showdown before
			// the river.
			float evOfHand = chipsWon;
			// net(EV) only for a player at a showdown before the river
			if (hand.isShowDownBeforeRiver() && hand.getSeatsAtShowdown() != null
					&& hand.getSeatsAtShowdown().contains(player.getSeat())) {
				evOfHand = hand.getChipsWonWithExpectedValue(player, chipsWon);
			}
			player.setNetChipsEV(evOfHand);
			if (player.equals(this.hero)) {
				this.hero.addNetChipsEV(evOfHand);
			}
			// Net in big blinds: +800 with a big blind of 100 is 8. Under float division a big
			// blind of 0 gives Infinity, or NaN for a net of 0.
			float nbBBOffTheHand = (float) ((chipsWon / hand.getBigBlindForStat()));
			player.addNbBb(nbBBOffTheHand);
			if (player.equals(this.hero)) {
				this.hero.addNbBb(nbBBOffTheHand);
			}
			// Only cash games accumulate the hero's showdown winnings.
			if (this.getSessionType() == 2) {
				if (player.isAtShowDown()) {
					if (player.equals(this.hero)) {
						this.hero.addNetChipsWithShowdown(player.getChipsWon());
					}
				}
			}
		}
	}

	/**
	 * Checks if the hand with this handNum is already in the game
	 *
	 * @param handNum Hand Number
	 * @return true is hand has already been imported, false otherwise
	 */
	public boolean isHandEverIn(long handNum) {
		// Scans the hand list rather than handsNumsTable, so it costs one pass over all hands.
		for (PokerHand hand : this.hands) {
			if (hand.getHandNum() == handNum) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the number of Players in this Session
	 *
	 * @return Number of Players in this Session
	 */
	public int getNbPlayers() {
		return nbPlayers;
	}

	/**
	 * Sets the number of Players in this Session
	 *
	 * @param nbPlayers Number of Players in this Session
	 */
	public void setNbPlayers(int nbPlayers) {
		this.nbPlayers = nbPlayers;
	}

	/**
	 * Gets the prizepool of this Session
	 *
	 * @return prizepool of this Session
	 */
	public float getPrizepool() {
		return prizepool;
	}

	/**
	 * Sets the prizepool of this Session
	 *
	 * @param realprizepool prizepool of this Session
	 */
	public void setPrizepool(float realprizepool) {
		this.prizepool = realprizepool;
	}

	/**
	 * Gets the type of the prizepool of this Session
	 *
	 * @return type of the prizepool of this Session
	 */
	public int getPrizepoolType() {
		return prizepoolType;
	}

	/**
	 * Sets the type of the prizepool of this Session
	 *
	 * @param realPrizePoolType type of the prizepool of this Session
	 */
	public void setPrizepoolType(int realPrizePoolType) {
		this.prizepoolType = realPrizePoolType;
	}

	/**
	 * Gets the real buyIn amount of this Session (including rake)
	 *
	 * @return real buyIn amount of this Session (including rake)
	 */
	public float getBuyInWithRake() {
		return buyInWithRake;
	}

	/**
	 * Sets the real buyIn amount of this Session (including rake if any)
	 *
	 * @param buyIn real buyIn amount of this Session (including rake)
	 */
	public void setBuyInWithRake(float buyIn) {
		this.buyInWithRake = buyIn;
	}

	/**
	 * Gets the rake amount of this Session
	 *
	 * @return rake amount of this Session
	 */
	public float getRake() {
		return rake;
	}

	/**
	 * Sets the rake amount of this Session
	 *
	 * @param realRake rake amount of this Session
	 */
	public void setRake(float realRake) {
		this.rake = realRake;
	}

	/**
	 * Gets the currency of this session
	 *
	 * @return currency of this session
	 */
	public PokerVariables.Currency getCurrency() {
		return currency;
	}

	/**
	 * Gets the money type of this session from the currency
	 *
	 * @return money type of this session
	 */
	public PokerVariables.Money getMoney() {
		// Requires the currency to be set; the field has no default.
		if (this.currency.isRealMoney()) {
			return PokerVariables.Money.CASH;
		} else if (currency == PokerVariables.Currency.FPP) {
			return PokerVariables.Money.FPP;
		} else {
			return PokerVariables.Money.PLAYMONEY;
		}
	}

	/**
	 * Sets the currency of this session
	 *
	 * @param realcurrency currency of this session
	 */

	public void setCurrency(PokerVariables.Currency realcurrency) {
		this.currency = realcurrency;
	}

	/**
	 * Gets id of this PokerGame
	 *
	 * @return id of this PokerGame
	 */
	@Override
	public int getId() {
		return id;
	}

	/**
	 * Sets id of this PokerGame
	 *
	 * @param id id of this PokerGame
	 */
	@Override
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Adds a new hand to the session for ONLY to Hand Replayer
	 *
	 * @param hand       the hand to add to the session
	 * @param forceHands add the hand even if it is already in the session
	 */
	public void addHandReplayer(PokerHand hand, boolean forceHands) {
		// A null hand is ignored silently here, unlike addHand, which logs it. Session type, room
		// and variant are not stamped onto the hand.
		if (hand != null) {
			// With forceHands the hand is appended again even if already present. handsNumsTable
			// keeps one entry per number.
			if (!this.hands.contains(hand) || forceHands) {
				if (hand.getNbSeats() == 0) {
					int nbSeats = 0;
					for (PokerPlayer player : hand.getPlayers()) {
						if (player != null) {
							if (nbSeats < player.getSeat()) {
								nbSeats = player.getSeat();
							}
						}
					}
					hand.setNbSeats(nbSeats);
				}
				for (PokerPlayer player : hand.getPlayers()) {
					if (player != null) {
						this.addPlayerReplayer(player, forceHands);
					}
				}
				this.hands.add(hand);
				this.handsNumsTable.put(hand.getHandNum(), hand);
			}
		}
	}

	/**
	 * Adds a new player to the session for ONLY to Hand Replayer
	 *
	 * @param player new player for this session
	 * @param force  add the player even if it is already in the session
	 */
	public void addPlayerReplayer(PokerPlayer player, boolean force) {
		// The session stores a new player built only from id, pseudo, perso flag, room type and
		// used flag; other stats on the given player are not carried. With force, another entry
		// with the same pseudo can join the list, while the map keeps the newest.
		if (!this.players.contains(player) || force) {
			PokerPlayer cloneplayer = new PokerPlayer(player.getId(), player.getPseudo(), player.isPerso(), player.getRoomType());
			cloneplayer.setUsed(player.isUsed());
			this.players.add(cloneplayer);
			this.putPlayer(cloneplayer.getPseudo(), cloneplayer);
		}
	}

	/**
	 * Adds a new hand to the session
	 *
	 * @param hand        the hand to add to the session
	 * @param modeHUD     HUD mode
	 * @param makeCalculs true to make the calculations for this hand
	 */
	public void addHand(PokerHand hand, boolean modeHUD, boolean makeCalculs) {
		this.addHand(hand, modeHUD, makeCalculs, false);
	}

	/**
	 * Adds a new hand to the session
	 *
	 * @param hand            the hand to add to the session
	 * @param modeHUD         HUD mode
	 * @param makeCalculs     true to make the calculations for this hand
	 * @param dontAddOldHands not adding old hands from DB if true, because they have already been added
	 */
	public void addHand(PokerHand hand, boolean modeHUD, boolean makeCalculs, boolean dontAddOldHands) {
		if (hand != null) {
			if (!this.hands.contains(hand)) {
				// Session type, room type and variant are stamped onto the hand before
				// makeOptimLog runs.
				hand.setSessionType(this.sessionType);
				// The seat count falls back to the highest seat number present, so players in
				// seats 2, 5 and 7 give 7. Unlike addHandReplayer, this loop expects no null
				// players.
				if (hand.getNbSeats() == 0) {
					int nbSeats = 0;
					for (PokerPlayer player : hand.getPlayers()) {
						if (nbSeats < player.getSeat()) {
							nbSeats = player.getSeat();
						}
					}
					hand.setNbSeats(nbSeats);
				}
				hand.setRoomType(this.roomType);
				hand.setGameVariant(this.getGameVariant());
				hand.makeOptimLog();

				// Modify the game parameters with hand parameters
				this.setStartDate(hand.getStartDate(), false);
				// The end date is set one minute (60000 ms) past the hand's start. With newDate
				// false it only moves later, so a hand starting at 20:15:00 keeps the end at
				// 20:16:00 or beyond.
				Timestamp endDate = new Timestamp(hand.getStartDate().getTime() + 60000);
				this.setEndDate(endDate, false);

				// The table follows the hand added last, which need not be the latest in time.
				this.setTable(hand.getTable());

				// Update some other stats on players
				for (PokerPlayer player : hand.getPlayers()) {
					this.addPlayer(player);
					this.getPlayer(player.getPseudo()).setChips(player.getChips());
					this.getPlayer(player.getPseudo()).setZone(hand);
					this.getPlayer(player.getPseudo()).setTimes(hand.getStartDate());
				} // end for players

				// Selnolin needs to know the big blind amount of the hand for calculating net in BBs
				if (this.getSessionType() == 2 && this.getLastHand() == null) {
					// first hand of the session
					this.setBbCashGame(hand.getBigBlindOfHand());
				}

				// Only the outer call for the first hand reloads from the database. The recursive
				// calls pass dontAddOldHands as true, so they never reload again.
				if (this.hands.size() <= 0 && !dontAddOldHands) {
					PokerHand lastHand = null;
					// loads the hands from the database when the first hand is added
					int exists = 0;
					// Without initAllSystem, exists stays 0 and the database is not consulted.
					if (SelnolinUtils.initAllSystem) {
						exists = SelnolinApplication.getGameService().gameExists(this, false);
					}
					if (exists == 1) {
						List<PokerHand> hands = SelnolinApplication.getGameService().getGameHands(this);
						// Reloaded hands that started before the new hand are added recursively.
						// The loop stops at the first one with the same hand number, so lastHand
						// ends as the latest reloaded predecessor seen up to that point.
						for (PokerHand dbHand : hands) {
							if (dbHand.getHandNum() == hand.getHandNum()) {
								// hand already in database
								break;
							} else if (dbHand.getStartDate().before(hand.getStartDate())) {
								lastHand = dbHand;
								dbHand.setUpToDateInBase(true);
								this.addHand(dbHand, modeHUD, makeCalculs, true);
							}
						}
						hands.clear();
						if (lastHand != null && lastHand.getStartDate().after(hand.getStartDate())) {
							lastHand = null;
						}
					}
					this.handAdded(hand, lastHand);
				} else if (this.hands.size() > 0) {
					// Sorting first lets a hand that arrives out of order still find its
					// predecessor. lastHand ends as the last hand in sorted order that started
					// before it.
					this.reorderHands();
					PokerHand lastHand = null;
					for (PokerHand other : this.hands) {
						if (other.getStartDate().before(hand.getStartDate())) {
							lastHand = other;
						}
						if (other == hand) {
							break;
						}
					}
					this.handAdded(hand, lastHand);
				} else {
					this.handAdded(hand, null);
				}

				// Compter le nombre de rebuys pour le Joueur en l'ajoutant sur les joueurs
				Iterator<String> itNbRebuys = hand.getRebuysByPseudo().keySet().iterator();
				while (itNbRebuys.hasNext()) {
					String key = itNbRebuys.next();
					int nbRebuys = hand.getRebuysByPseudo().get(key);
					if (this.getPlayer(key) != null) {
						this.getPlayer(key).addRebuys(nbRebuys);
					}
				}

				// Ajouter les finishs aux joueurs
				Iterator<String> itFinishs = hand.getFinishesByPseudo().keySet().iterator();
				// Finish is overwritten, so the latest hand carrying a finish wins. nbPlayers only
				// grows to the highest finish seen: a finish of 87 makes it at least 87.
				while (itFinishs.hasNext()) {
					String key = itFinishs.next();
					int value = hand.getFinishesByPseudo().get(key);
					if (this.getPlayer(key) != null) {
						this.getPlayer(key).setFinish(value);
					}
					if (this.nbPlayers < value) {
						this.nbPlayers = value;
					}
				}

				// Ajouter les rawGains aux joueurs
				Iterator<String> itRawGains = hand.getRawGainsByPseudo().keySet().iterator();
				while (itRawGains.hasNext()) {
					String key = itRawGains.next();
					float value = hand.getRawGainsByPseudo().get(key);
					if (this.getPlayer(key) != null) {
						this.getPlayer(key).addRawGain(value);
					}
					// The hero gets the raw gain on its own object, as well as on the session copy
					// under the same pseudo. getHero() must be set whenever pseudoHero matches a
					// key.
					if (this.pseudoHero.equals(key)) {
						this.getHero().addRawGain(value);
					}
				}

				// ajout de la hand dans la liste
				this.hands.add(hand);
				if (makeCalculs) {
					this.makeCalculsForMyGames(hand);
				}
				// Keyed by hand number. A later hand with the same number replaces the earlier
				// entry, while the list keeps both.
				this.handsNumsTable.put(hand.getHandNum(), hand);
				if (this.getSessionType() == 1) {
					// For this room setNbSeatsForHud always stores 10, so after the first
					// tournament hand nbSeatsForHUD is non-zero and this block runs once per
					// session.
					if (this.getRoomType() == RoomVariables.RoomType.IGAMING) {
						if (this.nbSeatsForHUD == 0) {
							this.finalizeSeats();
							this.updateTypeWithName();
							if (this.nbSeatsForHUD == 0) {
								int nbSeatsHand = hand.guessNbSeats();
								if (nbSeatsHand >= this.getNbSeats()) {
									this.setNbSeatsForHud(nbSeatsHand);
								} else {
									this.setNbSeatsForHud(this.getNbSeats());
								}
							}
						}
					} else {
						// For other rooms the HUD seat count only grows. Hands guessing 6 then 9
						// seats give 9, and a later 6 leaves it at 9. getNbSeatsForHud falls back
						// to nbSeats while the field is 0.
						int numSeatsHand = hand.guessNbSeats();
						if (numSeatsHand >= this.getNbSeatsForHud()) {
							this.setNbSeatsForHud(numSeatsHand);
						}
					}
				}
			}
		} else if (hand == null) {
			// A null hand is logged, not thrown.
			SelnolinUtils.error("HAND NULL !!!");
		}
	}

	/**
	 * Counts the rebuys between the previous hand and the new hand
	 *
	 * @param newHand the new hand
	 * @param oldHand the previous hand, or null
	 */
	private void handAdded(PokerHand newHand, PokerHand oldHand) {
		// Rebuys are inferred only for tournaments in these four rooms. A player who ended the
		// previous hand with exactly 0 chips and starts this one with more, say 0 then 1500,
		// counts one rebuy. Any exception is logged and swallowed, so the hand is still added.
		try {
			if (oldHand != null && (this.getRoomType() == RoomVariables.RoomType.POKERSTARS
					|| this.getRoomType() == RoomVariables.RoomType.SWCPOKER
					|| this.getRoomType() == RoomVariables.RoomType.GGPOKER
					|| this.getRoomType() == RoomVariables.RoomType.PARTYGAMING) && this.getSessionType() == 1) {
				// je parcours les players de la hand precedente
				for (PokerPlayer oldPlayer : oldHand.getPlayers()) {
					if (oldPlayer == null)
						continue;
					String pseudo = oldPlayer.getPseudo();
					// je recupere le meme joueur dans la nouvelle hand
					PokerPlayer newPlayer = newHand.getPlayer(pseudo);
					if (newPlayer != null) {
						// si je le retrouve dans la nouvelle hand, je regarde s'il s'est fait rebuy
						// entre les deux hands
						float oldChips = oldPlayer.getChips();
						float newChips = newPlayer.getStartingChips();
						if (oldChips == 0f && newChips > 0f) {
							newHand.addRebuysForPseudo(pseudo, 1);
						}
					}
				}
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}

	}

	/**
	 * Reorder the hands chronologically
	 */
	public void reorderHands() {
		// Sorts in place by PokerHand's natural ordering, so getFirstHand and getLastHand follow
		// that order afterwards; before any sort they follow insertion order.
		Collections.sort(this.hands);
	}

	/**
	 * Gets Hands played in this session
	 *
	 * @return Hands played in this session
	 */
	public TotalList<PokerHand> getHands() {
		return this.hands;
	}

	/**
	 * Hands Nums of this Game
	 */
	Hashtable<Long, PokerHand> handsNumsTable = new Hashtable<Long, PokerHand>();

	/**
	 * Get hands Nums of this Game
	 *
	 * @return hands Nums of this Game
	 */
	public List<Long> getHandsNums() {
		// A snapshot of the hand numbers. Its order follows Hashtable key iteration and is not
		// chronological.
		return new CopyOnWriteArrayList<Long>(this.handsNumsTable.keySet());
	}

	/**
	 * Gets Last Hand played in this session
	 *
	 * @return Last Hand played in this session
	 */
	public PokerHand getLastHand() {
		if (this.hands.size() > 0) {
			return this.hands.get(this.hands.size() - 1);
		}
		return null;
	}

	/**
	 * Gets the first hand of this session
	 *
	 * @return first hand of this session
	 */
	public PokerHand getFirstHand() {
		if (this.hands.size() > 0) {
			return this.hands.get(0);
		}
		return null;
	}

	/**
	 * Sets hands of this session
	 *
	 * @param hands hands of this session
	 */
	public void setHands(TotalList<PokerHand> hands) {
		this.hands = hands;
	}

	/**
	 * Gets Tournament's ID
	 *
	 * @return Tournament's ID
	 */
	public long getTid() {
		return this.tid;
	}

	/**
	 * Sets Tournament's ID
	 *
	 * @param tid Tournament's ID
	 */
	public void setTid(long tid) {
		this.tid = tid;
		// Zero is still stored. It only prints a stack trace to stderr to show the caller; nothing
		// is thrown.
		if (tid == 0) {
			try {
				throw new Exception("tid 0");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Flag boolean indicating if tournament id is to verify or not
	 */
	private boolean tidError = false;

	/**
	 * Gets flag boolean indicating if tournament id is to verify or not
	 *
	 * @return flag boolean indicating if tournament id is to verify or not
	 */
	public boolean isTidError() {
		return tidError;
	}

	/**
	 * Sets flag boolean indicating if tournament id is to verify or not
	 *
	 * @param tidError flag boolean indicating if tournament id is to verify or not
	 */
	public void setTidError(boolean tidError) {
		this.tidError = tidError;
	}

	/**
	 * Gets in Tournament, the rebuy amount, or the buy-in if no rebuy amount is set
	 *
	 * @return in Tournament, the rebuy amount, or the buy-in if no rebuy amount is set
	 */
	public float getRebuy() {
		// A rebuy of 0 or less falls back to the buy-in: with no rebuy set and a buy-in of 11,
		// this returns 11.
		if (this.rebuy > 0f) {
			return this.rebuy;
		}
		return this.buyInWithRake;
	}

	/**
	 * Sets in Tournament, the rebuy amount
	 *
	 * @param realRebuy in Tournament, the rebuy amount
	 */
	public void setRebuy(float realRebuy) {
		this.rebuy = realRebuy;
	}

	/**
	 * Gets the bounty of this session
	 *
	 * @return the bounty of this session
	 */
	public float getBounty() {
		return this.bounty;
	}

	/**
	 * Sets the bounty of this session
	 *
	 * @param realBounty the bounty of this session
	 */
	public void setBounty(float realBounty) {
		this.bounty = realBounty;
	}

	/**
	 * Gets the starting date and time of the session
	 *
	 * @return starting date and time of the session
	 */
	public Timestamp getStartDate() {
		if (this.startDate != null) {
			return this.startDate;
		} else {
			// Never returns null. An unset start date reads as a fresh epoch (0 ms) timestamp.
			return new Timestamp(0);
		}
	}

	/**
	 * Sets the starting date and time of the session
	 *
	 * @param newStartDate starting date and time of the session
	 * @param newDate      True to replace the date, False to keep the earliest one
	 */
	public void setStartDate(Timestamp newStartDate, boolean newDate) {
		// The first date is always taken. After that it is replaced only when newDate is true or
		// the new date is earlier.
		if (this.startDate == null) {
			this.startDate = newStartDate;
		} else if (newDate || this.startDate.after(newStartDate)) {
			this.startDate = newStartDate;
		}
		// Year and month are recomputed from the kept start date on each call, in the default time
		// zone. A null start date makes this step throw; the exception is printed and year and
		// month stay as they were.
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(this.startDate.getTime());
			this.setYear(calendar.get(Calendar.YEAR));
			// Calendar.MONTH is zero-based, so January is stored as 0, although the field starts
			// at 1.
			this.setMonth(calendar.get(Calendar.MONTH));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the ending date and time of the session
	 *
	 * @return ending date and time of the session
	 */
	public Timestamp getEndDate() {
		return this.endDate;
	}

	/**
	 * Sets the ending date and time of the session
	 *
	 * @param newEndDate ending date and time of the session
	 * @param newDate    True to replace the date, False to keep the latest one
	 */
	public void setEndDate(Timestamp newEndDate, boolean newDate) {
		if (this.endDate == null) {
			this.endDate = newEndDate;
		} else if (newDate || (this.endDate == null || newEndDate == null || this.endDate.before(newEndDate))) {
			this.endDate = newEndDate;
		}
	}

	/**
	 * Gets Hero for this session
	 *
	 * @return Hero for this session
	 */
	public PokerPlayer getHero() {
		return this.hero;
	}

	/**
	 * Sets Hero for this session
	 *
	 * @param hero Hero for this session
	 */
	public void setHero(PokerPlayer hero) {
		// The first hero set wins; later calls are ignored.
		if (this.hero == null) {
			this.hero = hero;
		}
	}

	/**
	 * Adds a new player to the session
	 *
	 * @param player new player for this session
	 */
	public void addPlayer(PokerPlayer player) {
		if (!this.players.contains(player)) {
			// The caller's player object gets this session's room type before it is copied. The
			// copy starts with only id, pseudo, perso flag, room type and used flag, and session
			// stats accumulate on it.
			player.setRoomType(this.roomType);
			PokerPlayer copyplayer = new PokerPlayer(player.getId(), player.getPseudo(), player.isPerso(), player.getRoomType());
			copyplayer.setUsed(player.isUsed());
			this.players.add(copyplayer);
			this.putPlayer(copyplayer.getPseudo(), copyplayer);
		}
	}

	/**
	 * Put player in dictionary
	 *
	 * @param pseudo     pseudo
	 * @param playerCopy player
	 */
	private void putPlayer(String pseudo, PokerPlayer playerCopy) {
		this.getPlayersByPseudo().put(pseudo, playerCopy);
	}

	/**
	 * Gets Players in this session
	 *
	 * @return Players in this session
	 */
	public TotalList<PokerPlayer> getPlayers() {
		return this.players;
	}

	/**
	 * Gets a Copy of Players in this session
	 *
	 * @return a Copy of Players in this session
	 */
	@SuppressWarnings("unchecked")
	public TotalList<PokerPlayer> getPlayersCopy() {
		// A new list holding the same player objects, so changes to those players still show
		// through.
		TotalList<PokerPlayer> pl = new TotalList<PokerPlayer>();
		pl.addAll(this.players);
		return pl;
	}

	/**
	 * Gets the player with pseudo in this session
	 *
	 * @param pseudo player with pseudo in this session
	 * @return player with pseudo in this session
	 */
	public PokerPlayer getPlayer(String pseudo) {
		// Hashtable rejects null keys, so a null pseudo throws NullPointerException.
		return this.getPlayersByPseudo().get(pseudo);
	}

	/**
	 * Gets the corresponding player with player in this session
	 *
	 * @param player pokerplayer (from another hand's game)
	 * @return player, PokerPlayer (from this session)
	 */
	public PokerPlayer getPlayer(PokerPlayer player) {
		if (player != null) {
			return this.getPlayersByPseudo().get(player.getPseudo());
		}
		return null;
	}

	/**
	 * Gets the length in milliseconds of this session
	 *
	 * @return length in milliseconds of this session
	 */
	public long getLength() {
		try {
			// A null end date throws inside the try and gives 0. A start at 10:00:00 and an end at
			// 11:30:00 give 5,400,000 ms.
			return this.getEndDate().getTime() - this.getStartDate().getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Gets Players in this session stored with their Pseudo
	 *
	 * @return Players in this session stored with their Pseudo
	 */
	public Hashtable<String, PokerPlayer> getPlayersByPseudo() {
		return this.playersByPseudo;
	}

	/**
	 * Gets the poker game variant (from Texas, Omaha, etc) of this session
	 *
	 * @return poker game variant (from Texas, Omaha, etc) of this session
	 */
	public PokerVariables.GameVariant getGameVariant() {
		return this.variant;
	}

	/**
	 * Sets the poker game variant (from Texas, Omaha, etc) of this session
	 *
	 * @param variant poker game variant (from Texas, Omaha, etc) of this session
	 */
	public void setGameVariant(PokerVariables.GameVariant variant) {
		this.variant = variant;
	}

	/**
	 * Gets type of this session (1 for Tournament, 2 for Cash game)
	 *
	 * @return type of this session (Tournament or Cash game)
	 */
	public int getSessionType() {
		return this.sessionType;
	}

	/**
	 * Sets type of this session (1 for Tournament, 2 for Cash game)
	 *
	 * @param sessionType type of this session (Tournament or Cash game)
	 */
	public PokerGame setSessionType(int sessionType) {
		this.sessionType = sessionType;
		// A cash game with an UNKNOWN specialty becomes NORMAL_CG_TYPE. Returns this for chaining.
		if (sessionType == 2 && this.getGameSpecialty() == GameSpecialty.UNKNOWN) {
			this.setGameSpecialty(GameSpecialty.NORMAL_CG_TYPE);
		}
		return this;
	}

	/**
	 * Gets the number of seats, if tournament, the maximum number of players in
	 * tournament, if cash game, such as 2 (heads-up), 6 or 9 tables, etc.
	 *
	 * @return number of seats
	 */
	public int getNbSeats() {
		return this.nbSeats;
	}

	/**
	 * Sets the number of seats, only if no table size is set
	 *
	 * @param nbSeats number of seats
	 */
	public void setNbSeats(int nbSeats) {
		// Once a table size is set, calls are ignored and the seat count stays.
		if (this.tableSize == 0) {
			this.nbSeats = nbSeats;
		}
	}

	/**
	 * Gets table size
	 *
	 * @return table size
	 */
	public int getTableSize() {
		return tableSize;
	}

	/**
	 * Sets table size
	 *
	 * @param tableSize table size
	 */
	public void setTableSize(int tableSize) {
		this.tableSize = tableSize;
	}

	/**
	 * Sets number of seats for this game for HUD stats
	 *
	 * @param nbSeatsForHUD number of seats for this game for HUD stats
	 */
	public void setNbSeatsForHud(int nbSeatsForHUD) {
		// IGAMING and NETWORK_888 always store 10, whatever the argument.
		if (this.getRoomType() == RoomVariables.RoomType.IGAMING || this.getRoomType() == RoomVariables.RoomType.NETWORK_888) {
			nbSeatsForHUD = 10;
		}
		this.nbSeatsForHUD = nbSeatsForHUD;
	}

	/**
	 * Gets number of seats for this game for HUD stats
	 *
	 * @return number of seats for this game for HUD stats
	 */
	public int getNbSeatsForHud() {
		if (this.getRoomType() == RoomVariables.RoomType.IGAMING || this.getRoomType() == RoomVariables.RoomType.NETWORK_888) {
			return 10;
		} else {
			// A stored 0 falls back to nbSeats.
			if (this.nbSeatsForHUD == 0) {
				return this.getNbSeats();
			}
			return this.nbSeatsForHUD;
		}
	}

	/**
	 * Finalizes number of seats for this MTT
	 */
	public void finalizeSeats() {
		String name = this.getName();
		// Applies to any room. setNbSeats has no effect once a table size is set.
		if (name.contains("\u20ac - Octogone") || name.contains("Freeroll Aquarium") || name.contains("Sat BPT")) {
			this.setNbSeats(8);
			this.setNbSeatsForHud(10);
		} else if (name.equals("500\u20ac - MonsterStack")) {
			this.setNbSeats(8);
			this.setNbSeatsForHud(8);
		}
		// For IGAMING the first name fragment found wins and the loop stops. Matching is by
		// substring, so a short fragment matches any name containing it.
		if (this.getRoomType() == RoomVariables.RoomType.IGAMING) {
			boolean found = false;
			List<String> eightSeatsNames = new ArrayList<String>();
			eightSeatsNames.add("Daily Freeroll");
			eightSeatsNames.add("Sunday");
			eightSeatsNames.add("\u20ac100 GTD Bounty Hunter");
			eightSeatsNames.add("\u20ac400 GTD Bounty Hunter");
			eightSeatsNames.add("\u20ac750 GTD Bounty Hunter");
			eightSeatsNames.add("\u20ac500 GTD Bounty Hunter");
			eightSeatsNames.add("\u20ac250 GTD Bounty Hunter");
			eightSeatsNames.add("\u20ac200 GTD Bounty Hunter");
			eightSeatsNames.add("\u20ac20 GTD Bounty Hunter");
			eightSeatsNames.add("\u20ac1000");
			eightSeatsNames.add("\u20ac1500 GTD Bounty Hunter");
			eightSeatsNames.add("\u20ac1000 GTD Bounty Hunter");
			eightSeatsNames.add("Mini");
			eightSeatsNames.add("\u20ac300 GTD Turbo");
			eightSeatsNames.add("\u20ac300 GTD Rebuy");
			eightSeatsNames.add("Freezeout");
			eightSeatsNames.add("$100 Gtd Daily");
			Iterator<String> iterator = eightSeatsNames.iterator();
			while (iterator.hasNext()) {
				String mttName = iterator.next();
				if (name.contains(mttName)) {
					this.setNbSeats(8);
					this.setNbSeatsForHud(8);
					// The prize pool is read only from names carrying GTD.
					if (name.contains(" GTD ") || name.endsWith(" GTD")) {
						try {
							// skip the currency sign
							if (name.contains("-")) {
								// Takes the first word after the first '-', drops its first
								// character and removes thousands commas, so " - €1,500 GTD" gives
								// 1500. A parse failure is printed and the prize pool is left
								// unchanged.
								float prizePool = Float.parseFloat(name.split("-")[1].trim().split(" ")[0].substring(1).replace(",", ""));
								this.setPrizepool(prizePool);
							} else {
								// Without a '-', the first word of the name is used, so "€300 GTD
								// Turbo" gives 300.
								float prizePool = Float.parseFloat(name.split(" ")[0].substring(1).replace(",", ""));
								this.setPrizepool(prizePool);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					found = true;
					break;
				}
			}

		}
	}

	/**
	 * Gets the game format for this session
	 *
	 * @return the game format for this session
	 */
	public PokerVariables.GameFormat getGameFormat() {
		int nbSeats = this.getNbSeats();
		// Any seat count from 0 to 6 other than 2, including an unset 0, reads as short-handed.
		// Above 6 is full ring.
		if (nbSeats == 2) {
			return PokerVariables.GameFormat.HEADS_UP;
		} else if (nbSeats <= 6) {
			return PokerVariables.GameFormat.SHORT_HANDED;
		} else {
			return PokerVariables.GameFormat.FULL_RING;
		}
	}

	/**
	 * Gets the right game limit for this session according to your options
	 *
	 * @return the right game limits for this session
	 */
	public int getGameLimitDetails() {
		// Cash games are banded by big blind, tournaments by buy-in with rake.
		if (this.getSessionType() == 2) {
			return SelnolinApplication.getGameService().getLimitsconfiguration(2).getLimitDetails(this.getBbCashGame());
		} else {
			return SelnolinApplication.getGameService().getLimitsconfiguration(1).getLimitDetails(this.getBuyInWithRake());
		}
	}

	/**
	 * Gets number of lines read for this session
	 *
	 * @return number of lines read for this session
	 */
	public int getLinesRead() {
		return linesRead;
	}

	/**
	 * Sets number of lines read for this session
	 *
	 * @param linesRead number of lines read for this session
	 */
	public void setLinesRead(int linesRead) {
		this.linesRead = linesRead;
	}

	/**
	 * Adds a new line read for this session
	 */
	public void addLineRead() {
		this.linesRead++;
	}

	/**
	 * Adds {nbLines} new lines read for this session
	 *
	 * @param nbLines Number of new lines read for this session
	 */
	public void addLinesRead(int nbLines) {
		this.linesRead = this.linesRead + nbLines;
	}

	/**
	 * Resets the session for HUD CG: players, hands, start date...
	 */
	public void resetSession() {
		// The map and list are emptied, then the hero is re-added as a fresh copy. The session
		// copy's stats restart, while this.hero keeps its totals. The start date is cleared
		// directly rather than through setStartDate, and year and month keep their old values.
		this.getPlayersByPseudo().clear();
		this.players.clear();
		this.hands.clear();
		this.addPlayer(this.hero);
		this.startDate = null;
		this.setEndDate(null, false);
		this.sessionCGcutted = true;
	}

	/**
	 * Gets list of files that are composing this game
	 *
	 * @return List<File>
	 */
	public List<File> getFiles() {
		return this.files;
	}

	/**
	 * Sets list of files that are composing this game, and select the first of them
	 * to be shown as the current file
	 *
	 * @param files List<File>
	 */
	public void setFiles(List<File> files) {
		this.files = files;
		// An empty list leaves currentFile as it was. The list is stored as given, not copied.
		if (files.size() > 0) {
			this.currentFile = files.get(0);
		}
	}

	/**
	 * Return the table number of the current session
	 *
	 * @return the current table
	 */
	public int getCurrentHandTable() {
		// Reads the last hand in list order and defaults to 1 when there are no hands, so it can
		// differ from the table field.
		int table = 1;
		List<PokerHand> hands = this.getHands();
		if (hands.size() > 0) {
			table = hands.get(hands.size() - 1).getTable();
		}
		return table;
	}

	/**
	 * Gets temporary tournament id for this session
	 *
	 * @return temporary tournament id for this session
	 */
	public String getTidTemp() {
		return this.tidTemp;
	}

	/**
	 * Sets temporary tournament id for this session
	 *
	 * @param tidTemp temporary tournament id for this session
	 */
	public void setTidTemp(String tidTemp) {
		// Trims the value, and equals compares the trimmed form.
		this.tidTemp = tidTemp.trim();
	}

	/**
	 * Gets the name of this session, without the "HUD:" prefix
	 *
	 * @return the name of this session, without the "HUD:" prefix
	 */
	public String getName() {
		if (!this.name.startsWith("HUD:")) {
			return this.name;
		} else {
			// Strips the 4-character "HUD:" prefix: "HUD:Daily" reads as "Daily".
			return this.name.substring(4);
		}
	}

	/**
	 * Gets the raw name of this session
	 *
	 * @return the raw name of this session
	 */
	public String getRealName() {
		return this.name;
	}

	/**
	 * Sets the name of this session, unless the current name starts with "HUD:"
	 *
	 * @param name the name of this session
	 */
	public void setName(String name) {
		// Once the raw name starts with "HUD:" this call is ignored, so the name can then only
		// change through updateTypeWithName.
		if (!this.name.startsWith("HUD:")) {
			this.name = name.trim();
		}
	}

	/**
	 * Update game type, variant
	 */
	public void updateTypeWithName() {
		// Rules run on the raw name, "HUD:" prefix included. startsWith and equals tests therefore
		// fail on a prefixed name, while contains tests still match. This method only ever sets
		// sat to true; it never clears it.
		if (this.roomType == RoomVariables.RoomType.POKERSTARS) {
			if (this.name.contains("Kick-Off") || this.name.contains("La Course")) {
				this.setGameStructure(GameStructure.SUPERTURBO);
				this.setGameSpecialty(FilterVariables.GameSpecialty.JACKPOT_KO_TYPE);
			} else if (this.name.contains("Spin and Go") || this.name.contains("Spin & Go")) {
				this.setGameStructure(GameStructure.SUPERTURBO);
				this.setGameSpecialty(this.name.contains("Power Path") ? GameSpecialty.JACKPOT_STEP_TYPE : GameSpecialty.JACKPOT_TYPE);
			} else if (this.name.contains("Hyper")) {
				this.setGameStructure(GameStructure.SUPERTURBO);
			} else if (this.name.contains("Turbo")) {
				this.setGameStructure(GameStructure.TURBO);
			} else {
				if (this.nbSeats == 2 && this.getFirstHand() != null
						&& this.getFirstHand().getHero().getStartingChips() == 500f) {
					this.setGameStructure(GameStructure.SUPERTURBO);
				} else {
					this.setGameStructure(GameStructure.NORMAL);
				}
			}
			// In this chain a satellite match skips the specialty tests after it.
			if (this.name.contains(" Sat ")) {
				this.sat = true;
			} else if (this.name.contains(" Sat:")) {
				this.sat = true;
			} else if (this.name.contains("Satellite")) {
				this.sat = true;
			} else if (this.name.contains("Fifty50")) {
				this.setGameSpecialty(GameSpecialty.DON_TYPE);
			} else if (this.name.startsWith("Step ")) {
				this.setGameSpecialty(GameSpecialty.STEPS_TYPE);
			}
		} else if (this.roomType == RoomVariables.RoomType.WINAMAX) {
			// satellites
			if (this.name.contains("Qualif.")) {
				this.sat = true;
			} else if (this.name.contains("Super Sat")) {
				this.sat = true;
			} else if (this.name.contains("Super Sat")) {
				this.sat = true;
			} else if (this.name.endsWith(" SAT")) {
				this.sat = true;
			} else if (this.name.contains("MEGASAT")) {
				this.sat = true;
			} else if (this.name.contains("R\u00e9volution - ")) {
				this.setGameSpecialty(GameSpecialty.STEPS_TYPE);
			} else if (this.name.equals("Expresso")) {
				// expresso type
				this.setGameStructure(GameStructure.SUPERTURBO);
				this.setGameSpecialty(GameSpecialty.JACKPOT_TYPE);
				// When the rake equals the buy-in, the rake is taken as a third of it: a buy-in of
				// 3 gives a rake of 1.
				if (this.buyInWithRake == this.rake) {
					// rake non renseigne
					this.rake = this.buyInWithRake / 3f;
				}
			} else if (this.name.startsWith("Double or Nothing")) {
				// quitte ou double
				this.setGameSpecialty(GameSpecialty.DON_TYPE);
			} else if (this.name.equals("No Limit Holdem") || this.name.equals("No Limit Hold'em")) {
				// sng
				this.setGameSpecialty(GameSpecialty.SNG_TYPE);
			} else if (this.name.contains("Deepstack")) {
				// tournoi deepstack
				this.setGameStructure(GameStructure.DEEP);
			}
			// Independent of the chain above, so it can override that chain's structure. A name
			// with both "Deepstack" and "Kill The Fish" ends as SEMITURBO.
			if (this.name.contains("D\u00e9glingos") || this.name.contains("Deglingos")) {
				// tournoi deglingos
				this.setGameStructure(GameStructure.SUPERTURBO);
			} else if (this.name.contains("NIGHT FINISHER")) {
				// tournoi night finisher
				this.setGameStructure(GameStructure.TURBO);
			} else if (this.name.contains("Kill The Fish")) {
				this.setGameStructure(GameStructure.SEMITURBO);
			}
			if (this.name.contains("Kill The Fish") || this.name.contains("PAYBACK")) {
				// tournoi kill the fish
				this.setGameSpecialty(GameSpecialty.KNOCKOUT_TYPE);
			} else if (this.name.toLowerCase().contains("mystery")) {
				// tournoi avec symbole mystery, mais seulement si avant le "-"
				if (this.name.contains("-")) {
					// "mystery" counts only when it comes before the first '-'. "Mystery KO - X"
					// qualifies (0 before 11); "Daily - Mystery" does not (8 after 6).
					if (this.name.indexOf("-") > this.name.toLowerCase().indexOf("mystery")) {
						this.setGameSpecialty(GameSpecialty.MYSTERY_KO_TYPE);
					}
				} else {
					this.setGameSpecialty(GameSpecialty.MYSTERY_KO_TYPE);
				}
			} else if (this.name.toLowerCase().contains("space ko")) {
				this.setGameSpecialty(GameSpecialty.SPACE_KO_TYPE);
			}
		} else if (this.roomType == RoomVariables.RoomType.PARTYGAMING) {
			// The structure is always set here, defaulting to NORMAL.
			if (this.name.contains("SIT'N GO JAQKPOT") || this.name.contains("SNG JAQKPOT")
					|| this.name.contains("SPINS")) {
				// sng jackpot
				this.setGameSpecialty(GameSpecialty.JACKPOT_TYPE);
				this.setGameStructure(GameStructure.SUPERTURBO);
			} else if (this.name.contains("Hyper Turbo")) {
				this.setGameStructure(GameStructure.SUPERTURBO);
			} else if (this.name.contains("Turbo")) {
				this.setGameStructure(GameStructure.TURBO);
			} else if (this.name.contains("Deepstack")) {
				// tournoi deepstack
				this.setGameStructure(GameStructure.DEEP);
			} else {
				this.setGameStructure(GameStructure.NORMAL);
			}
			if (this.name.contains("(Re-Entry)")) {
				this.setGameSpecialty(GameSpecialty.REENTRY_TYPE);
			}
			if (this.name.contains(" Qualif ")) {
				this.sat = true;
			} else if (this.name.contains("Qualifier")) {
				// si langage anglais
				this.sat = true;
			} else if (this.name.contains("Satellite")) {
				this.sat = true;
			} else if (this.name.contains(" Sat ")) {
				this.sat = true;
			} else if (this.name.contains("de qualification")) {
				// si langage francais
				this.sat = true;
			} else if (this.name.contains("de qualification")) {
				// si langage francais
				this.sat = true;
			}
		} else if (this.roomType == RoomVariables.RoomType.IGAMING) {
			if (this.name.toLowerCase().contains("quitte ou double")
					|| this.name.toLowerCase().contains("double or nothing")) {
				this.setGameSpecialty(GameSpecialty.DON_TYPE);
				// Uses the players registered so far: 6 players at a buy-in of 2.0 give a prize
				// pool of 12.0. Called from addHand, this includes the current hand's players.
				this.setNbPlayers(this.getPlayers().size());
				this.setPrizepool(this.getNbPlayers() * this.getBuyInWithRake());
			} else if (this.name.contains("Qualif.")) {
				this.sat = true;
			} else if (this.name.contains(" Tickets ")) {
				this.sat = true;
			} else if (this.name.contains("Twister")) {
				this.setGameStructure(GameStructure.SUPERTURBO);
				this.setGameSpecialty(GameSpecialty.JACKPOT_TYPE);
				this.setNbSeatsForHud(10);
			}
			String nameLowerCase = this.name.toLowerCase();
			if (nameLowerCase.contains("aquarium") || nameLowerCase.contains("aqua'deau")
					|| nameLowerCase.contains("instasat")) {
				// super turbos
				this.setGameStructure(GameStructure.SUPERTURBO);
			} else if (this.name.contains("Unibet 0.20\u20ac") || this.name.contains("Unibet 0.40\u20ac")) {
				this.setGameStructure(GameStructure.SUPERTURBO);
			}
			if (nameLowerCase.contains("instasat") || nameLowerCase.contains("freeroll aquarium")
					|| nameLowerCase.contains("freeroll aqua'deau") || nameLowerCase.contains("aquarium sit&go")
					|| nameLowerCase.contains("freeroll pokerstrategy")) {
				this.setGameSpecialty(GameSpecialty.SAT_FREEZEOUT_TYPE);
			} else if (nameLowerCase.contains("aquarium - juaniitoooo show")
					|| nameLowerCase.contains("aquarium - frag the streamers")) {
				this.setGameSpecialty(GameSpecialty.REENTRY_TYPE);
			}
			// These seat overrides run in order, so a later match wins over an earlier one for the
			// same name.
			if (this.name.contains("Aquarium Sit&Go")) {
				int nb = 6;
				this.setNbPlayers(nb);
				this.setNbSeats(nb);
				this.setNbSeatsForHud(nb);
			} else if (this.name.contains("Freeroll Aqua'deau")) {
				int nb = 6;
				this.setNbSeats(nb);
				this.setNbSeatsForHud(nb);
			}
			if (this.name.contains("InstaSat")) {
				int nb = 3;
				this.setNbSeats(nb);
				this.setNbSeatsForHud(nb);
			}
			if (this.name.contains("Unibet 0.20\u20ac") || this.name.contains("Unibet 0.40\u20ac")) {
				int nb = 6;
				this.setNbSeats(nb);
				this.setNbSeatsForHud(10);
				this.setNbPlayers(nb);
			}
			if (this.name.contains("Freeroll Silver 1 ticket")) {
				// silver freeroll game
				int nb = 9;
				this.setNbSeats(nb);
				this.setNbSeatsForHud(10);
				this.setNbPlayers(nb);
			}
			if (this.getSessionType() == 1) {
				if (this.name.startsWith("Heads-Up")) {
					int nb = 2;
					this.setNbSeats(nb);
					this.setNbSeatsForHud(nb);
					this.setNbPlayers(nb);
				} else if (this.name.contains("Classic")) {
					// Takes the seat count from the first hand in list order.
					int nb = this.getHands().get(0).getNbSeats();
					System.err.println("tournoi, seats=" + nb);
					this.setNbSeats(nb);
					this.setNbSeatsForHud(nb);
					this.setNbPlayers(nb);
				}
			}
		} else if (this.roomType == RoomVariables.RoomType.FULLTILT) {
			if (this.name.contains(" Sat to")) {
				this.sat = true;
			} else if (this.name.contains("Satellite to")) {
				this.sat = true;
			} else if (this.name.contains("Round ")) {
				this.sat = true;
			}
		}
		// heads-up cash game: the opponent's pseudo is put before the name
		if (this.nbSeats == 2 && !this.name.startsWith("[") && !this.name.startsWith("HUD:[")
				&& this.getSessionType() == 2) {
			String opponent = "";
			for (PokerPlayer player : this.players) {
				if (!player.equals(this.hero)) {
					opponent = player.getPseudo();
				}
			}
			if (!opponent.isEmpty()) {
				if (!this.name.startsWith("HUD:")) {
					this.name = "[" + opponent + "] " + this.name;
				} else {
					this.name = "HUD:[" + opponent + "] " + this.name.substring(4);
				}
			}
		}
	}

	/**
	 * Checks if two PokerGames are equal
	 *
	 * @param session PokerGame to test
	 */
	@Override
	public boolean equals(Object session) {
		if (session != null && this != null && session instanceof PokerGame) {
			PokerGame newSession = (PokerGame) session;
			// Sessions match on a positive id, on a positive tid in the same room, or on a
			// non-empty temporary tid in the same room; any one suffices. List contains and
			// indexOf calls on sessions rely on this.
			boolean isSame = (newSession.getId() > 0 && newSession.getId() == this.getId())
					|| (this.getTid() > 0 && newSession.getRoomType() == this.getRoomType()
					&& newSession.getTid() == this.getTid())
					|| (!this.getTidTemp().isEmpty() && newSession.getRoomType() == this.getRoomType()
					&& newSession.getTidTemp().equals(this.getTidTemp()));
			return isSame;
		} else {
			return false;
		}
	}

	/**
	 * Gets small blind for this CG
	 *
	 * @return small blind for this CG
	 */
	public float getSbCashGame() {
		return sbCashGame;
	}

	/**
	 * Sets small blind for this CG
	 *
	 * @param sbCashGame small blind for this CG
	 */
	public void setSbCashGame(float sbCashGame) {
		this.sbCashGame = sbCashGame;
	}

	/**
	 * Gets big blind for this CG
	 *
	 * @return big blind for this CG
	 */
	public float getBbCashGame() {
		return bbCashGame;
	}

	/**
	 * Sets big blind for this CG
	 *
	 * @param bbCashGame big blind for this CG
	 */
	public void setBbCashGame(float bbCashGame) {
		this.bbCashGame = bbCashGame;
	}

	/**
	 * Gets Room Name/Type for this game
	 *
	 * @return Room Name/Type for this game
	 */
	public RoomVariables.RoomType getRoomType() {
		return this.roomType;
	}

	/**
	 * Sets Room Type to this game
	 *
	 * @param roomType Room Name/Type for this game
	 */
	public PokerGame setRoomType(RoomVariables.RoomType roomType) {
		this.roomType = roomType;
		return this;
	}

	/**
	 * Gets number of hands in this game
	 *
	 * @return number of hands in this game
	 */
	public int getNbHands() {
		return this.nbHands;
	}

	/**
	 * Sets number of hands in this game
	 *
	 * @param nbHands number of hands in this game
	 */
	public void setNbHands(int nbHands) {
		this.nbHands = nbHands;
	}

	/**
	 * Checks if session is a duplicate already in database
	 *
	 * @return true if session is a duplicate already in database
	 */
	public boolean isDuplicate() {
		return this.duplicate;
	}

	/**
	 * Sets if session is a duplicate already in database
	 *
	 * @param doublon boolean true if session is a duplicate already in database
	 */
	public void setDuplicate(boolean doublon) {
		this.duplicate = doublon;
	}

	/**
	 * Gets game specialty, the satellite one if this session is a satellite
	 *
	 * @return game specialty
	 */
	public GameSpecialty getGameSpecialty() {
		// The cash-game check comes first, so the default FREEZEOUT_TYPE reads as NORMAL_CG_TYPE
		// for a cash game, and the satellite mapping never applies to one. A tournament with
		// UNKNOWN reads as FREEZEOUT_TYPE.
		if (this.getSessionType() == 2
				&& (this.specialty == GameSpecialty.FREEZEOUT_TYPE || this.specialty == GameSpecialty.UNKNOWN)) {
			return GameSpecialty.NORMAL_CG_TYPE;
		} else if (this.getSessionType() == 1 && this.specialty == GameSpecialty.UNKNOWN) {
			return GameSpecialty.FREEZEOUT_TYPE;
		}
		// A satellite maps its base specialty to the SAT_ counterpart. Others, such as DON_TYPE,
		// come back unchanged.
		if (this.sat && (this.specialty != GameSpecialty.UNKNOWN)) {
			switch (this.specialty) {
				case FREEZEOUT_TYPE:
					return GameSpecialty.SAT_FREEZEOUT_TYPE;
				case REBUY_TYPE:
					return GameSpecialty.SAT_REBUY_TYPE;
				case REENTRY_TYPE:
					return GameSpecialty.SAT_REENTRY_TYPE;
				case SHOOTOUT_TYPE:
					return GameSpecialty.SAT_SHOOTOUT_TYPE;
				case KNOCKOUT_TYPE:
				case MYSTERY_KO_TYPE:
				case SPACE_KO_TYPE:
					return GameSpecialty.SAT_KNOCKOUT_TYPE;
			}
		}
		return this.specialty;
	}

	/**
	 * Sets game specialty, and the satellite flag for satellite specialties
	 *
	 * @param specialty game specialty
	 */
	public void setGameSpecialty(GameSpecialty specialty) {
		this.specialty = specialty;
		// Satellite specialties raise sat and nothing here lowers it, so setting a plain specialty
		// afterwards keeps the satellite flag.
		switch (specialty) {
			case SAT_FREEZEOUT_TYPE:
			case SAT_REENTRY_TYPE:
			case SAT_REBUY_TYPE:
			case SAT_SHOOTOUT_TYPE:
			case SAT_KNOCKOUT_TYPE:
				this.sat = true;
				break;
			default:
				break;
		}
	}

	/**
	 * Gets chips when starting session
	 *
	 * @return chips when starting session
	 */
	public float getInitialChips() {
		return this.initialChips;
	}

	/**
	 * Gets Tournament structure type
	 *
	 * @return Tournament structure type
	 */
	public GameStructure getGameStructure() {
		return this.gameStructure;
	}

	/**
	 * Sets Tournament structure type
	 *
	 * @param type Tournament structure type
	 */
	public void setGameStructure(GameStructure type) {
		this.gameStructure = type;
	}

	/**
	 * Checks if this session may have data problem
	 *
	 * @return true if an error is raised, false otherwise
	 */
	public boolean hasNetProblem() {
		// Checked in order, so a null hero returns before its fields are read. A tournament finish
		// of 0 or less is also flagged.
		return (this.getHero() == null || this.getHero().getRawGain() < 0 || this.getBuyInWithRake() < 0 || (this.getSessionType() == 1 && this.getHero().getFinish() <= 0));
	}

	/**
	 * Checks if this session may have data problem
	 *
	 * @return true if an error is raised, false otherwise
	 */
	public boolean hasDataProblem(PokerPlayer player) {
		return (player == null || player.getRawGain() < 0 || this.getBuyInWithRake() < 0 || (this.getSessionType() == 1 && player.getFinish() <= 0));
	}

	/**
	 * Gets PokerSite image Icon
	 *
	 * @return Gets PokerSite image Icon
	 */
	public ImageIcon getIcon() {
		ImageIcon icon = XImageIcon.getIcon(new String("/images/sites/icons/" + this.getRoomType() + ".png"));
		return icon;
	}

	/**
	 * Gets game format image Icon
	 *
	 * @return game format image Icon
	 */
	public ImageIcon getGameFormatIcon() {
		ImageIcon icon = XImageIcon.getIcon(new String("/images/sessions/format/" + this.getGameFormat() + ".png"));
		return icon;
	}

	/**
	 * Gets game variant image Icon
	 *
	 * @return game variant image Icon
	 */
	public ImageIcon getGameVariantIcon() {
		ImageIcon icon = XImageIcon.getIcon(new String("/images/sessions/variant/" + this.getGameVariant() + ".png"));
		return icon;
	}

	/**
	 * Gets game structure image Icon
	 *
	 * @return game structure image Icon
	 */
	public ImageIcon getStructureIcon() {
		ImageIcon icon = XImageIcon.getIcon(new String("/images/sessions/structure/" + this.getGameStructure() + ".png"));
		return icon;
	}

	/**
	 * Gets game specialty image Icon
	 *
	 * @return game specialty image Icon
	 */
	public ImageIcon getSpecialTypeIcon() {
		ImageIcon icon = XImageIcon.getIcon(new String("/images/sessions/specialty/" + this.getGameSpecialty() + ".png"));
		return icon;
	}

	/**
	 * Gets header for this session
	 *
	 * @return header for this session
	 */
	public String getHeader() {
		String header = "Selnolin report of " + I18NManager.getMessage("sites." + this.getRoomType() + ".name");
		header = header + " Number : " + this.getId() + " : " + this.getName();
		return header;
	}

	/**
	 * Gets pseudo of hero
	 *
	 * @return pseudo of hero
	 */
	public String getPseudoHero() {
		return pseudoHero;
	}

	/**
	 * Sets pseudo of hero
	 *
	 * @param pseudoHero pseudo of hero
	 */
	public void setPseudoHero(String pseudoHero) {
		this.pseudoHero = pseudoHero;
	}

	/**
	 * Gets If session is the summary of another session
	 *
	 * @return If session is the summary of another session
	 */
	public boolean isSummary() {
		return summary;
	}

	/**
	 * Sets If session is the summary of another session
	 *
	 * @param summary If session is the summary of another session
	 */
	public void setSummary(boolean summary) {
		this.summary = summary;

	}

	/**
	 * Gets table number
	 *
	 * @return table number
	 */
	public int getTable() {
		return table;
	}

	/**
	 * Sets table number
	 *
	 * @param table table number
	 */
	public void setTable(int table) {
		this.table = table;
	}

	/**
	 * Gets fileName
	 *
	 * @return fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Sets fileName
	 *
	 * @param fileName fileName
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Gets the temporary id for this session
	 *
	 * @return the temporary id for this session
	 */
	public int getTempId() {
		return tempId;
	}

	/**
	 * Sets the temporary id for this session
	 *
	 * @param sessiontempId the temporary id for this session
	 */
	public void setTempId(int sessiontempId) {
		this.tempId = sessiontempId;
	}

	/**
	 * Gets the net chips of Hero over the hands of this session
	 *
	 * @return net chips of Hero
	 */
	public float getHudHeroNet() {
		PokerPlayer pokerPlayer = this.getHero();
		float totalStack = 0;
		for (PokerHand hand : this.getHands()) {
			// Uses the hero's seat within each hand, so the hero must be in each hand. Hands
			// ending +300 and -100 give 200.
			PokerPlayer handHero = hand.getPlayer(pokerPlayer);
			totalStack += handHero.getChips() - hand.getHandSeat(handHero.getSeat()).getStartingChips();
		}
		return totalStack;
	}

	/**
	 * Gets last modified date for this session
	 *
	 * @return modified Last modified (add/edit) date for this session
	 */
	public Calendar getModified() {
		return modified;
	}

	/**
	 * Sets last modified date for this session
	 *
	 * @param modified Last modified date (add/edit) date for this session
	 */
	public void setModified(Calendar modified) {
		this.modified = modified;
	}

	/**
	 * Gets if the import of this session is finished
	 *
	 * @return true if the import of this session is finished
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Sets if the import of this session is finished
	 *
	 * @param finished if the import of this session is finished
	 */
	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * Gets handsNumsTable Hashtable of this session
	 *
	 * @return handsNumsTable Hashtable of this session
	 */
	public Hashtable<Long, PokerHand> getHandsNumsTable() {
		return handsNumsTable;
	}

	/**
	 * Sets handsNumsTable Hashtable of this session
	 *
	 * @param handsNumsTable handsNumsTable Hashtable of this session
	 */
	public void setHandsNumsTable(Hashtable<Long, PokerHand> handsNumsTable) {
		this.handsNumsTable = handsNumsTable;
	}

	/**
	 * Gets HUD used for this session
	 *
	 * @return HUD used for this session
	 */
	public HUD getHud() {
		return hud;
	}

	/**
	 * Sets HUD used for this session
	 *
	 * @param hud HUD used for this session
	 */
	public void setHud(HUD hud) {
		this.hud = hud;
	}

	/**
	 * Gets current file being read for the game
	 *
	 * @return current file being read for the game
	 */
	public File getCurrentFile() {
		return currentFile;
	}

	/**
	 * Sets current file being read for the game
	 *
	 * @param currentFile current file being read for the game
	 */
	public void setCurrentFile(File currentFile) {
		this.currentFile = currentFile;
	}

	/**
	 * Gets session saved state
	 *
	 * @return session saved state
	 */
	public boolean isSaved() {
		return saved;
	}

	/**
	 * Sets session saved state
	 *
	 * @param saved session saved state
	 */
	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	/**
	 * Gets Month of session's date
	 *
	 * @return Month of session's date
	 */
	public int getMonth() {
		// Zero-based when derived from the start date.
		return month;
	}

	/**
	 * Sets Month of session's date
	 *
	 * @param month Month of session's date
	 */
	public void setMonth(int month) {
		this.month = month;
	}

	/**
	 * Gets Year of session's date
	 *
	 * @return Year of session's date
	 */
	public int getYear() {
		return year;
	}

	/**
	 * Sets Year of session's date
	 *
	 * @param year Year of session's date
	 */
	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * Gets if old hands have been added
	 *
	 * @return if old hands have been added
	 */
	public boolean isOldHandsAdded() {
		return oldHandsAdded;
	}

	/**
	 * Sets if old hands have been added
	 *
	 * @param oldHandsAdded if old hands have been added
	 */
	public void setOldHandsAdded(boolean oldHandsAdded) {
		this.oldHandsAdded = oldHandsAdded;
	}

	/**
	 * Gets the free license flag
	 *
	 * @return the free license flag
	 */
	public boolean isFreeLicense() {
		return FreeLicense;
	}

	/**
	 * Sets the free license flag
	 *
	 * @param freeLicense the free license flag
	 */
	public void setFreeLicense(boolean freeLicense) {
		FreeLicense = freeLicense;
	}

	/**
	 * Gets the full license only flag
	 *
	 * @return the full license only flag
	 */
	public boolean isOnlyFullLicense() {
		return OnlyFullLicense;
	}

	/**
	 * Sets the full license only flag
	 *
	 * @param onlyFullLicense the full license only flag
	 */
	public void setOnlyFullLicense(boolean onlyFullLicense) {
		OnlyFullLicense = onlyFullLicense;
	}

	/**
	 * Gets if there is no hand that comes from loadHUD
	 *
	 * @return if there is no hand that comes from loadHUD
	 */
	public boolean isNoneHandsFromLoadHUD() {
		return noneHandsFromLoadHUD;
	}

	/**
	 * Sets if there is no hand that comes from loadHUD
	 *
	 * @param noneHandsFromLoadHUD if there is no hand that comes from loadHUD
	 */
	public void setNoneHandsFromLoadHUD(boolean noneHandsFromLoadHUD) {
		this.noneHandsFromLoadHUD = noneHandsFromLoadHUD;
	}

	/**
	 * Gets Number of Sessions for Aggregated Sessions
	 *
	 * @return Number of Sessions for Aggregated Sessions
	 */
	public int getNbSessions() {
		return nbSessions;
	}

	/**
	 * Sets Number of Sessions for Aggregated Sessions
	 *
	 * @param nbSessions Number of Sessions for Aggregated Sessions
	 */
	public void setNbSessions(int nbSessions) {
		this.nbSessions = nbSessions;
	}

	/**
	 * Adds Number of Sessions for Aggregated Sessions
	 *
	 * @param nbSessions Number to add to Number of Sessions for Aggregated Sessions
	 */
	public void addNbSessions(int nbSessions) {
		this.nbSessions += nbSessions;
	}

	/**
	 * Gets if this session has notes
	 *
	 * @return true if this session has notes
	 */
	public boolean hasNotes() {
		return notes;
	}

	/**
	 * Sets if this session has notes
	 *
	 * @param notes true if this session has notes, false otherwise
	 */
	public void setNotes(boolean notes) {
		this.notes = notes;
	}

	/**
	 * Gets if it is a Sit'N'Go
	 *
	 * @return true if it is a Sit'N'Go
	 */
	public boolean isSitandgo() {
		return sitandgo;
	}

	/**
	 * Sets if it is a Sit'N'Go
	 *
	 * @param sitandgo Sit'N'Go
	 */
	public void setSitandgo(boolean sitandgo) {
		this.sitandgo = sitandgo;
	}

	/**
	 * Checks if the CG session has been cut
	 *
	 * @return true if the CG session has been cut, false elsewhere
	 */
	public boolean isSessionCGcutted() {
		return sessionCGcutted;
	}

	/**
	 * Sets if the CG session has been cut
	 *
	 * @param sessionCGcutted if the CG session has been cut
	 */
	public void setSessionCGcutted(boolean sessionCGcutted) {
		this.sessionCGcutted = sessionCGcutted;
	}

	/**
	 * Gets amount of KO earned for this sessions, if any
	 *
	 * @return amount of KO earned for this sessions, if any
	 */
	public float getAmountKO() {
		return amountKO;
	}

	/**
	 * Sets amount of KO earned for this sessions, if any
	 *
	 * @param amountKO amount of KO earned for this sessions, if any
	 */
	public void setAmountKO(float amountKO) {
		this.amountKO = amountKO;
	}

	/**
	 * Adds amount of KO earned for this sessions, if any
	 *
	 * @param amountKO amount of KO earned for this sessions, if any
	 */
	public void addAmountKO(float amountKO) {
		this.amountKO += amountKO;
	}

	/**
	 * Check that the session is an empty new session, just after an import of hands
	 *
	 * @return isNewGameEmpty true if the session is an empty new session, false
	 * otherwise
	 */
	public boolean isNewGameEmpty() {
		return newGameEmpty;
	}

	/**
	 * Sets that the session is an empty new session, just after an import of hands
	 *
	 * @param newGameEmpty true if the session is an empty new session, false
	 *                     otherwise
	 */
	public void setNewGameEmpty(boolean newGameEmpty) {
		this.newGameEmpty = newGameEmpty;
	}

	/**
	 * Checks that the session has raised an error
	 *
	 * @return error true if an error type has been set, false otherwise
	 */
	public boolean isError() {
		return error;
	}

	/**
	 * Gets error code for this session
	 *
	 * @return the errorType
	 */
	public int getErrorType() {
		return errorType;
	}

	/**
	 * Sets the error type if lower than the current one, and flags the error
	 *
	 * @param errorType the errorType to set
	 */
	public void setErrorType(int errorType) {
		// Keeps the lowest code. With the initial value of 100, codes of 100 or more never flag an
		// error; 30 then 50 leaves 30.
		if (errorType < this.errorType) {
			this.errorType = errorType;
			this.error = true;
		}
	}

	/**
	 * Checks if this session is bookmarked
	 *
	 * @return true if this session is bookmarked, false otherwise
	 */
	public boolean isBookmark() {
		return bookmark;
	}

	/**
	 * Sets if this session should be bookmarked
	 *
	 * @param bookmark Sets if this session should be bookmarked
	 */
	public void setBookmark(boolean bookmark) {
		this.bookmark = bookmark;
	}

	/**
	 * Gets category for this session
	 *
	 * @return category number for this session
	 */
	public int getCategory() {
		return category;
	}

	/**
	 * Sets category for this session
	 *
	 * @param category number for this session
	 */
	public void setCategory(int category) {
		this.category = category;
	}

	/**
	 * Checks is this session is a satellite
	 *
	 * @return true if this session is a satellite, false otherwise
	 */
	public boolean isSat() {
		return sat;
	}

	/**
	 * Sets is this session is a satellite
	 *
	 * @param sat true if this session is a satellite, false otherwise
	 */
	public void setSat(boolean sat) {
		this.sat = sat;
	}

	/**
	 * Gets new hands in BD for this session
	 *
	 * @return newHandsInBD new hands in BD for this session
	 */
	public int getNewHandsInBD() {
		return newHandsInBD;
	}

	/**
	 * Sets new hands in BD for this session
	 *
	 * @param newHandsInBD new hands in BD for this session
	 */
	public void setNewHandsInBD(int newHandsInBD) {
		this.newHandsInBD = newHandsInBD;
	}

	/**
	 * Adds new hands in BD for this session
	 *
	 * @param newHandsInBD new hands in BD for this session
	 */
	public void addNewHandsInBD(int newHandsInBD) {
		this.newHandsInBD += newHandsInBD;
	}

	/**
	 * Gets logs for this session
	 *
	 * @return logs for this session
	 */
	public List<Log> getLogs() {
		return this.logs;
	}

	/**
	 * Sets logs for this session
	 *
	 * @param logs logs for this session
	 */
	public void setLogs(List<Log> logs) {
		this.logs = logs;
	}

	/**
	 * @return the room import object
	 */
	public RoomImport getRoomImport() {
		return roomImport;
	}

	/**
	 * @param roomImport the room import to set
	 */
	public void setRoomImport(RoomImport roomImport) {
		this.roomImport = roomImport;
	}

	/**
	 * Gets other sessions grouped with this session
	 *
	 * @return other sessions grouped with this session
	 */
	public List<PokerGame> getOtherSessions() {
		return this.otherSessions;
	}

	/**
	 * Lock used while saving this game
	 */
	private Object reloadLock = new Object();

	public void save(int origin, boolean checkLimit) {
		// The lock serializes concurrent saves of this game only; the other methods do not take
		// it.
		synchronized (this.reloadLock) {
			// keep the nb of seats, which saving may change
			int nbSeats = this.getNbSeats(), nbSeatsHUD = this.getNbSeatsForHud();
			// save method for this game
			SelnolinApplication.getGameService().save(this, origin, checkLimit);
			// restore the nb of seats
			this.setNbSeats(nbSeats);
			this.setNbSeatsForHud(nbSeatsHUD);
		}
	}

	/**
	 * @return the gameSessionId
	 */
	public long getGameSessionId() {
		return gameSessionId;
	}

	/**
	 * @param currentGameSessionId the gameSessionId to set
	 */
	public void setGameSessionId(long currentGameSessionId) {
		this.gameSessionId = currentGameSessionId;
	}

	/**
	 * Returns the icon of this session based on its site
	 *
	 * @return the 32x32 icon of the site, or null if the room type is not set
	 */
	public ImageIcon getBigIcon() {

		// Returns null when the room type is not set.
		if (this.getRoomType().isSet()) {
			ImageIcon icon = XImageIcon.getIcon(new String("/images/sites/icons/32x32/" + this.getRoomType() + ".png"));
			return icon;
		} else {
			return null;
		}
	}

	/**
	 * Gets if the Session is edited
	 *
	 * @return if the Session is edited
	 */
	public boolean isEdited() {
		return edited;
	}

	/**
	 * Sets if the session is edited
	 *
	 * @param edit if the session is edited
	 */
	public void setEdited(boolean edit) {
		this.edited = edit;
	}

}
