/*
 * Models one played poker hand: table and blind data, players, board, the ordered streets with
 * their actions, per-seat HandSeat bookkeeping and the pots built at the end. A hand is filled in
 * one of two ways. An import parser can call addStep and the finaliseBlinds, finaliseBet,
 * finaliseCall and finaliseRaise methods, or the String[] constructor can rebuild the hand from
 * the compact separator-delimited log that makeOptimLog writes. The finalise* methods share
 * lastBet, finallyUnCalledBet and seatUncalledBet, and addStep resets the per-seat bets at each
 * new street. finaliseHand runs last: it marks folds, settles the uncalled bet, fixes rake and
 * pot, splits the money into side pots, picks winners by hand value and can add expected values
 * from per-pot equities, which are computed lazily and cached.
 */
package com.selnolin.x3.common.poker;

import com.google.common.base.Joiner;
import com.selnolin.gui.replayer.model.PercentOfPlayer;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables.Currency;
import com.selnolin.x3.common.poker.PokerVariables.GameFormat;
import com.selnolin.x3.common.poker.PokerVariables.GameType;
import com.selnolin.x3.common.poker.PokerVariables.GameVariant;
import com.selnolin.x3.common.poker.PokerVariables.Position;
import com.selnolin.x3.common.poker.PokerVariables.Step;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.common.ImportVariables;
import com.selnolin.x3.server.hand.common.EquityCalculator;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.statistic.common.HandValueOmaha;
import com.selnolin.x3.server.statistic.common.PourcentageHoldem;
import com.selnolin.x3.server.statistic.common.PourcentageOmaha;
import com.selnolin.x3.server.statistic.common.StatisticUtils;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pojava.datetime.DateTime;

/**
 *<b>This is the main object of the application, it contains all the info of a played hand</b>
 * <p>
 *<b>The hand contains the steps and actions of the protagonists</b>
 */
public class PokerHand extends TableContent implements StatisticVariables, FilterVariables, ImportVariables, Comparable<PokerHand> {
    /**
     * constants enable or not logs
     */
    public static final boolean LOG_ACTIONS = ParameterService.getParamsPropertiesBoolean("hand.logs", false);

    /**
     * Identifiers for line log
     */
    public final static String SELNOLIN_HAND_STR = "SelnolinHand";
    /**
     * Field separator of every compact-log record: makeOptimLog joins fields with it and the
     * String[] constructor splits on it. String.split takes a regex, but none of these four
     * characters is special in one, so the split is literal.
     */
    public final static String separatorLog = ":_/#";

    /**
     * automatic ID of hand in storage database
     */
    private int id = 0;
    /**
     * Owning game; finaliseHand, checkUncalledBet, makeOptimLog and getText dereference it, so it
     * must be set before they run, while the no-argument constructor leaves it null.
     */
    private PokerGame game;
    /**
     * specific id for compare MTT
     */
    private long tid = 0;
    /**
     * Real handnum is id of the hand played on the table.
     */
    private long handNum = 0;
    /**
     * Hand number for MTT
     */
    private long handNumMTT = 0;
    /**
     * Tournament level data, read and written only through its accessors here; levelRaw stays -1
     * until a setter changes it.
     */
    private int levelRaw = -1;
    private boolean levelSupport = false;
    private int level = 0;
    /**
     * Temporary handnums when ids not yet known.
     */
    private String tempHandNum = "";
    /**
     * Table of play
     */
    private int table = 1;
    /**
     * Small blind and bigblind of the hand
     */
    private float smallBlind = 0;
    /**
     * Big blind of the hand; getBigBlindForStat falls back to the ante when the ante is larger.
     */
    private float bigBlind = 0;
    /**
     * Ante of the hand
     */
    private float ante = 0;
    /**
     * the players of the hand
     */
    private final List<PokerPlayer> players = new CopyOnWriteArrayList<PokerPlayer>();
    /**
     * the board of hand, the first three cards correspond to the flop, then the forth is turn,
     * then the river
     */
    private List<PokerCard> cards = new ArrayList<PokerCard>();
    /**
     * hero of hand
     */
    private PokerPlayer hero = null;
    /**
     * Stored only through its accessors and never synchronised with the hero field.
     */
    private int heroId;
    /**
     * The button position at the table for number identification
     */
    private int buttonSeat = 0;
    /**
     * Blind seats kept through setters only; getPlayerPosition relies on the players' small and
     * big blind flags, not on these seats.
     */
    private int SBSeat = 0;
    private int BBSeat = 0;
    /**
     * pot size after blinds,ante and during steps
     */
    private float potSizeInit = 0;
    /**
     * Street pot snapshots written by setPotSize(float, Step), which also copies the value into
     * every later street, so a later street never holds less than the update made on an earlier
     * one.
     */
    private float potSizePreflop = 0;
    private float potSizeFlop = 0;
    private float potSizeTurn = 0;
    /**
     * Hold-up amount
     */
    private float holdUpAmount = 0;
    /**
     * pot size total final
     */
    private float potSize = 0;
    /**
     * pot size for the betsizing
     */
    private float potSizeForAmount = 0;
    /**
     * this level correspond to different levels of Amounts needed for filters
     */
    private Amount sizeLevelOnLastBet = Amount.AMOUNT0;
    /**
     * The rake of hand
     */
    private float rake = 0;
    /**
     * The currency of hand
     */
    private Currency currency = Currency.UNKNOWN;
    /**
     * id of the session
     */
    private int sessionId = 0;
    /**
     * name of the session
     */
    private String sessionName = "";
    /**
     * type of the session
     */
    private int sessionType = 1;
    /**
     * Specialty of the game
     */
    private FilterVariables.GameSpecialty specialType = FilterVariables.GameSpecialty.FREEZEOUT_TYPE;
    /**
     * Type of game
     */
    private GameVariant gameVariant = GameVariant.NO_LIMIT_HOLD_EM;
    /**
     * current type of room
     */
    private RoomType roomType = RoomType.REPLAYER;
    /**
     * number of seats at the table, real field when import
     */
    private int nbSeats = 0;
    /**
     * number of seats at the table, for replayer
     */
    private int nbSeatsForReplayer = 0;
    /**
     * Structure of the game
     */
    private FilterVariables.GameStructure gameStructure = FilterVariables.GameStructure.NORMAL;
    /**
     * compareTo orders hands by this value, and setStartDate also seeds the game's year and month
     * from it.
     */
    private Timestamp startDate;
    /**
     * List of game play steps
     */
    private List<PokerStep> steps = new ArrayList<PokerStep>();
    /**
     * INIT, SHOWDOWN and SUMMARY steps created with the hand and held outside the steps list; the
     * log constructor starts filling stepInit until it meets a step record, and finaliseHand
     * appends COLLECT and WON_HAND actions to stepSummary.
     */
    PokerStep stepInit = new PokerStep(Step.INIT, this);
    PokerStep stepShowdown = new PokerStep(Step.SHOWDOWN, this);
    PokerStep stepSummary = new PokerStep(Step.SUMMARY, this);
    /**
     * flag to check if there's enough text to pass to the summary part:
     */
    private boolean summaryIsLoading;

    /**
     * Per-seat bookkeeping (street bets, ante, collected, invested, winner flag, expected value,
     * street equities); getHandSeat appends an entry on first lookup, so even a read can grow this
     * list.
     */
    private final List<HandSeat> handSeats = new ArrayList<HandSeat>();
    /**
     * pots of the hand
     */
    private List<HandPot> handPots = new ArrayList<HandPot>();
    /**
     * Last bet of the current step
     */
    private float lastBet = 0;
    /**
     * Read and written only through its accessors.
     */
    private float lastBetForSizing = 0;
    /**
     * Part of the last bet or raise that nobody has matched yet, kept current by the finalise*
     * methods and settled by checkUncalledBet; seatUncalledBet holds the seat that owns it.
     */
    private float finallyUnCalledBet = 0;
    private int seatUncalledBet = 0;
    private boolean bigblindEverPost = false;

    /**
     * Rebuys during tourney
     */
    private final HashMap<String, Integer> rebuysByPseudo = new HashMap<String, Integer>();
    /**
     * raw gains by pseudo
     */
    private final HashMap<String, Float> rawGainsByPseudo = new HashMap<String, Float>();
    /**
     * finishing places by pseudo
     */
    private final HashMap<String, Integer> finishesByPseudo = new HashMap<String, Integer>();
    /**
     * To update the hand 'JUST' after import (new hand)
     */
    private boolean justImported = true;
    /**
     * check if sb is post
     */
    private boolean sbNotPost = false;
    /**
     * Guard so setIfSBNotPost scans the steps once per hand; steps added after the first scan do
     * not change sbNotPost.
     */
    private boolean testSB = false;
    /**
     * showdown flag
     */
    private boolean showdown = false;
    /**
     * flag to put a hand in base
     */
    private boolean everImported = false;
    private boolean upToDateInBase = false;
    private boolean bookmark = false;
    private int category = -1;
    private boolean walk = false;
    private boolean cashout = false;
    private boolean onlySummary = false;
    /**
     * Set before percentages are computed, so repeated calls to compilePercentsStreet return at
     * once; nothing here sets it back to false except the public setter.
     */
    private boolean compiled = false;
    private boolean cancelled = false;
    /**
     * Raw hand text or compact log; the log constructor rebuilds it line by line and makeOptimLog
     * replaces it.
     */
    private String log = "";

    /**
     * Keeps the id and game; the session name is copied from the game, and any exception there, a
     * null game included, is logged instead of thrown, leaving the name empty.
     */
    public PokerHand(int id, PokerGame setup) {
        super();
        this.id = id;
        this.game = setup;
        try {
            setSessionName(setup.getName());
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    /**
     * Default constructor
     *
     */
    public PokerHand() {

    }

    /**
     * Same as the two-argument constructor without a storage id, which keeps its default of 0.
     */
    public PokerHand(PokerGame currentGame) {
        super();
        this.game = currentGame;
        try {
            setSessionName(currentGame.getName());
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
    }



    /**
     * constructor for the replayer from an optimum log
     *
     * @param lines array of lines
     */
    public PokerHand(String lines[], PokerGame currentGame, boolean statsForCompil) {
        // Rebuilds a hand from a compact log, dispatching each line on its leading key. With
        // statsForCompil set, every street action also feeds the step's statistics. Any parse
        // exception stops the reading and is only logged, and finaliseHand(true, false) still runs
        // on whatever was loaded, so the hand may be partial.
        super();
        try {
            setSessionName(currentGame.getName());
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
        this.game = currentGame;

        // Get lines of log and convert in hand
        try {
            // Header fields are marker, hand number, room type id, session type, player count and
            // seat count; the player count at index 4 is not read because players come from the J
            // records.
            if (lines[0].startsWith(SELNOLIN_HAND_STR + separatorLog)) {
                String[] elements = lines[0].split(separatorLog);
                setHandNum(Long.parseLong(elements[1]));
                setRoomType(RoomType.get(Integer.parseInt(elements[2])));
                this.sessionType = Integer.parseInt(elements[3]);
                this.nbSeats = Integer.parseInt(elements[5]);
            }
            // Actions met before any step record land in stepInit, and the INIT branch below
            // stores them as posts.
            PokerStep step = getStepInit();
            for (String line : lines) {
                // Every line, header included, is appended to log with a newline, so the rebuilt
                // hand keeps the text it came from.
                log += line + "\n";
                if (line.startsWith(KEY_PLAYER)) {
                    String strData[] = line.split(separatorLog);
                    int seat = Integer.parseInt(strData[1]);
                    String pseudo = strData[2];
                    float chips = Float.parseFloat(strData[3]);
                    PokerPlayer player = new PokerPlayer(pseudo, getRoomType(), chips, seat);
                    Position position = Position.get(Integer.parseInt(strData[4]));
                    player.setPosition(position);
                    // J fields are key, seat, pseudo, chips, position id, then optionally two card
                    // numbers and a bounty. Seven or more fields mean cards are present; exactly
                    // six means only a bounty follows the position; exactly eight means both cards
                    // and a bounty.
                    if (strData.length >= 7) {
                        int num1 = Integer.parseInt(strData[5]);
                        int num2 = Integer.parseInt(strData[6]);
                        List<PokerCard> cards = new ArrayList<PokerCard>();
                        // A number under 100 is a single card, so two numbers give two cards;
                        // larger numbers pack two cards each as hundreds and remainder, so 1204
                        // gives cards 12 and 4 and two numbers give four cards.
                        if (num1 < 100) {
                            PokerCard card1 = new PokerCard(num1);
                            PokerCard card2 = new PokerCard(num2);
                            cards.add(card1);
                            cards.add(card2);
                        } else {
                            PokerCard card1 = new PokerCard(num1 / 100);
                            PokerCard card2 = new PokerCard(num1 % 100);
                            PokerCard card3 = new PokerCard(num2 / 100);
                            PokerCard card4 = new PokerCard(num2 % 100);
                            cards.add(card1);
                            cards.add(card2);
                            cards.add(card3);
                            cards.add(card4);
                        }
                        player.setCards(cards);
                    }
                    if (strData.length == 6) {
                        float bounty = Float.parseFloat(strData[5]);
                        player.setBounty(bounty);
                    } else if (strData.length == 8) {
                        float bounty = Float.parseFloat(strData[7]);
                        player.setBounty(bounty);
                    }
                    // setPlayer forces the parsed seat on the player and copies its starting chips
                    // to the seat's HandSeat.
                    setPlayer(seat, player);
                } else if (line.startsWith(KEY_HOLDUP)) {
                    // The amount after the H separator is added to the current pot and, through
                    // the step-aware setter, to the snapshot of the current street and every later
                    // one; a W record later overwrites potSize, but the snapshots keep the holdup.
                    String str = line.substring(line.indexOf(KEY_HOLDUP_SEP) + KEY_HOLDUP_SEP.length());
                    setHoldUpAmount(Float.parseFloat(str));
                    setPotSize(getPotSize() + getHoldUpAmount(), step.getStep());
                } else if (line.startsWith(KEY_STEP_SEP)) {
                    String strData[] = line.split(separatorLog);
                    // A step record starts a new street; addStepReplayer marks the street's
                    // initial raiser and clears street bets before the step is appended.
                    Step stepId = Step.get(Integer.parseInt(strData[1]));
                    step = new PokerStep(stepId, this);
                    addStepReplayer(step);
                } else if (line.startsWith(KEY_ACTION)) {
                    String strData[] = line.split(separatorLog);
                    HandEventType type = HandEventType.get(Integer.parseInt(strData[1]));
                    int seat = Integer.parseInt(strData[2]);
                    float amount = Float.parseFloat(strData[3]);
                    // The first ante post fills the ante only while it is still zero, so an ante
                    // from a B record is never overwritten here.
                    if (type == HandEventType.POSTS_ANTE && ante == 0) {
                        ante = amount;
                    }
                    PokerPlayer player = getPlayer(seat);
                    PokerAction action = new PokerAction(player, type, amount, step.getStep());
                    // Showdown actions are kept as showdown actions; in the summary only WON_HAND
                    // and COLLECT are kept, and COLLECT also credits the seat's collected amount;
                    // INIT actions are stored as posts; every other street action is stored and
                    // passed to updateOdds to track amounts to call.
                    if (step.getStep() == Step.SHOWDOWN) {
                        step.addPokerActionShowdown(action);
                    } else if (step.getStep() == Step.SUMMARY) {
                        if (action.getEventType() == HandEventType.WON_HAND) {
                            step.addPokerActionSummary(action);
                        } else if (action.getEventType() == HandEventType.COLLECT) {
                            addSeatCollect(seat, action.getAmount());
                            step.addPokerActionSummary(action);
                        }
                    } else if (step.getStep() == Step.INIT) {
                        step.addPokerActionInit(action);
                    } else {
                        step.addPokerAction(action);
                        if (statsForCompil) {
                            step.makeStatOfPokerAction(action);
                        }
                        updateOdds(action);
                    }
                } else if (line.startsWith(KEY_NAME)) {
                    String[] strData = line.split(separatorLog);
                    try {
                        currency = Currency.get(Integer.parseInt(strData[3]));
                    } catch (NumberFormatException e) {
                        // not set
                    }
                    try {
                        DateTime dt = new DateTime(
                                strData[4]);
                        startDate = new Timestamp(dt.toMillis());
                    } catch (Exception e) {
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                } else if (line.startsWith(KEY_BLIND)) {
                    // B fields are key, button seat, small blind, big blind and ante, all
                    // overwriting earlier values.
                    String[] strData = line.split(separatorLog);
                    buttonSeat = Integer.parseInt(strData[1]);
                    smallBlind = Float.parseFloat(strData[2]);
                    bigBlind = Float.parseFloat(strData[3]);
                    ante = Float.parseFloat(strData[4]);
                } else if (line.startsWith(KEY_DEALER)) {
                    // D fields are key, hero pseudo and two card numbers in the same packing as J
                    // records; the hero is looked up by pseudo, so the J records must come first,
                    // as makeOptimLog writes them.
                    String[] strData = line.split(separatorLog);
                    final String pseudoHero = strData[1];
                    int num1 = Integer.parseInt(strData[2]);
                    int num2 = Integer.parseInt(strData[3]);
                    List<PokerCard> cards = new ArrayList<PokerCard>();
                    if (num1 < 100) {
                        PokerCard card1 = new PokerCard(num1);
                        PokerCard card2 = new PokerCard(num2);
                        cards.add(card1);
                        cards.add(card2);
                    } else {
                        PokerCard card1 = new PokerCard(num1 / 100);
                        PokerCard card2 = new PokerCard(num1 % 100);
                        PokerCard card3 = new PokerCard(num2 / 100);
                        PokerCard card4 = new PokerCard(num2 % 100);
                        cards.add(card1);
                        cards.add(card2);
                        cards.add(card3);
                        cards.add(card4);
                    }
                    PokerPlayer hero = getPlayer(pseudoHero);
                    if (hero != null) {
                        hero.setCards(cards);
                        setHero(hero);
                    } else {
                        SelnolinUtils.error("HERO NULL ON HAND " + id + '/' + getHandNum() + "[" + getRoomType() + "]");
                    }
                } else if (line.startsWith(KEY_BOARD)) {
                    // Every field after the key is one board card appended in order, so the first
                    // three form the flop, then turn and river; a bare T adds nothing.
                    String[] strData = line.split(separatorLog);
                    for (int i = 1; i < strData.length; i++) {
                        int num = Integer.parseInt(strData[i]);
                        PokerCard card = new PokerCard(num);
                        getCards().add(card);
                    }
                } else if (line.startsWith(KEY_WINNER)) {
                    // Winner seats come joined by '-', and empty pieces are skipped, so an empty
                    // list works; addWinnerSeat ignores seats with no player; pot and rake go
                    // through the rounding setters.
                    String[] strData = line.split(separatorLog);
                    String[] seats = strData[1].split("-");
                    for (String sseat : seats) {
                        if (!sseat.isEmpty()) {
                            int winnerSeat = Integer.parseInt(sseat);
                            addWinnerSeat(winnerSeat);
                        }
                    }
                    setPotSize(Float.parseFloat(strData[2]));
                    setRake(Float.parseFloat(strData[3]));
                }
            }
        } catch (Exception e) {
            SelnolinUtils.error("error on hand " + getHandNum() + " : " + e.getMessage(), e);
        }
        // fromBD true skips uncalled-bet settlement and the synthesis of COLLECT actions, because
        // the summary actions came from the log, and no expected values are computed.
        finaliseHand(true, false);
    }

    public float getFinallyUnCalledBet() {
        return finallyUnCalledBet;
    }

    /**
     * A zero amount also clears the owning seat, so checkUncalledBet has nothing to return.
     */
    public void setFinallyUnCalledBet(float finalBet, String currentMethod) {
        this.finallyUnCalledBet = finalBet;
        if (this.finallyUnCalledBet == 0) {
            setSeatUncalledBet(0);
        }
    }

    /**
     * First step in the list with the given id, or null when that street never happened.
     */
    private PokerStep getStep(Step stepSearched) {
        for (PokerStep currentStep : steps) {
            if (currentStep.getId() == stepSearched.getId()) {
                return currentStep;
            }
        }
        return null;
    }

    /**
     * Classifies the acting player's first and second action on each street into Statistic values
     * and records whether a raise was possible; later actions on a street keep no statistic from
     * here. Preflop also picks a PreflopContext from the step's raise count and limp, steal,
     * small-blind and all-in flags, and tracks four-bettors and their answer to a further raise.
     */
    public void addSeatActions(PokerAction action, PokerStep pokerStep) {
        Step step = pokerStep.getStep();
        final PokerStep preflopStep = getStep(Step.PREFLOP);
        Statistic preflopFirstAction = Statistic.empty;
        Statistic preflopSecondAction = Statistic.empty;
        PokerPlayer player = action.getPlayer();
        PreflopContext context;
        switch (step) {
            case PREFLOP: {
                context = PreflopContext.EMPTY;
                final int nbRaises = pokerStep.getNbRaises();
                // The checks run in order and the first match wins: with no raise and no limp, a
                // player strictly between big blind and cutoff gets OPEN_EARLY, and any other
                // non-big-blind player gets OPEN_LATE.
                if (player.getPreflopAction() == Statistic.empty) {
                    if (nbRaises == 0 && !pokerStep.isLimpHappened() && player.getPosition().getId() > Position.BIG_BLIND.getId() && player.getPosition().getId() < Position.CUTOFF.getId()) {
                        context = PreflopContext.OPEN_EARLY;
                    } else if (nbRaises == 0 && !pokerStep.isLimpHappened() && player.getPosition() != Position.BIG_BLIND) {
                        context = PreflopContext.OPEN_LATE;
                    } else if (nbRaises == 0 && pokerStep.isLimpSBHappened()) {
                        context = PreflopContext.SB_LIMP;
                    } else if (nbRaises == 0) {
                        context = PreflopContext.LIMP;
                        if (pokerStep.isButtonOnlyLimp(action)) {
                            player.setVsPosition(VsPosition.vsBTNLimp);
                        }
                    } else if ((nbRaises == 1) && !pokerStep.isCallRaiseHappened() && pokerStep.isRaiseSBHappened() && !pokerStep.isAllInHappened()) {
                        context = PreflopContext.SB_RAISE;
                    } else if ((nbRaises == 1) && !pokerStep.isLimpHappened() && !pokerStep.isCallRaiseHappened() && pokerStep.isAllInHappened() && pokerStep.getAllInPosition() == VsPosition.vsEarly) {
                        context = PreflopContext.OPEN_SHOVED_EARLY;
                    } else if ((nbRaises == 1) && !pokerStep.isLimpHappened() && !pokerStep.isCallRaiseHappened() && pokerStep.isAllInHappened() && pokerStep.getAllInPosition() == VsPosition.vsSteal) {
                        context = PreflopContext.OPEN_SHOVED_LATE;
                        if (pokerStep.isRaiseSBHappened())
                            player.setVsPosition(VsPosition.vsSB);
                    } else if ((nbRaises == 1) && pokerStep.isCallRaiseHappened() && !pokerStep.isBlindsStealHappened()) {
                        player.setVsPosition(VsPosition.vsEarly);
                        context = PreflopContext.RAISE_EARLY_CALL;
                    } else if ((nbRaises == 1) && pokerStep.isCallRaiseHappened() && pokerStep.isBlindsStealHappened()) {
                        player.setVsPosition(VsPosition.vsSteal);
                        context = PreflopContext.STEAL_CALL;
                    } else if ((nbRaises == 1) && !pokerStep.isBlindsStealHappened()) {
                        context = PreflopContext.RAISE_EARLY;
                    } else if ((nbRaises == 1) && !pokerStep.isCallRaiseHappened() && !pokerStep.isRaiseSBHappened()) {
                        context = PreflopContext.STEAL;
                    } else if (nbRaises == 2) {
                        context = PreflopContext.RAISE_3BET;
                    } else {
                        context = PreflopContext.OTHER;
                    }
                    // The first-action statistic is put on the action at once, but copied to the
                    // player only after the switch, so couldRaise and the context are recorded
                    // first.
                    preflopFirstAction = StatisticUtils.getPreflopFirstAction(action, context);
                    action.setStatistic(preflopFirstAction);
                    player.setPreflopFirstActionCouldRaise(couldRaise(action));
                    player.setPreflopFirstActionContext(context);
                } else if (player.getPreflopSecondAction() == Statistic.empty) {
                    // getLastStep is the newest step of the hand, which during live parsing is the
                    // street being processed.
                    preflopSecondAction = StatisticUtils.getPreflopSecondAction(action, nbRaises, getLastStep());
                    action.setStatistic(preflopSecondAction);
                    // A second action facing an all-in last raise, whose statistic maps to an
                    // open, limped or raised counter, is marked as facing a shove.
                    if (pokerStep.isLastRaiseAllIn() && StatisticUtils.getOpenLimpedRaisedCounter(preflopSecondAction, VsPosition.NONE) != null) {
                        player.setVsPosition(VsPosition.vsShove);
                    }
                    player.setPreflopSecondActionCouldRaise(couldRaise(action));
                    player.setPreflopSecondActionContext(action.getPreflopSecondActionContext());
                }
                // Runs before the four-bettor check, so one action never marks and answers at
                // once; once four or more raises are counted, the four-bettor's next action stores
                // 2 for a fold and 1 otherwise, a single time.
                if (player.isFourBettor() && player.getFiveBetAnswer() == 0 && nbRaises >= 4) {
                    player.setFiveBetAnswer(action.getEventType() == HandEventType.FOLD ? 2 : 1);
                }

                if (action.getEventType() == HandEventType.RAISE && nbRaises == 2) {
                    player.setFourBettor(true);
                }
                break;
            }
            // Postflop statistics are derived with the preflop step as context; the first empty
            // slot of the street is filled, first action before second.
            case FLOP:
                if (player.getFlopFirstAction() == Statistic.empty) {
                    player.setFlopFirstAction(StatisticUtils.getFlopFirstAction(action, preflopStep));
                    action.setStatistic(player.getFlopFirstAction());
                    player.setFlopFirstActionCouldRaise(couldRaise(action));
                } else if (player.getFlopSecondAction() == Statistic.empty) {
                    player.setFlopSecondAction(StatisticUtils.getFlopSecondAction(action, preflopStep));
                    action.setStatistic(player.getFlopSecondAction());
                    player.setFlopSecondActionCouldRaise(couldRaise(action));
                }
                break;
            case TURN:
                if (player.getTurnFirstAction() == Statistic.empty) {
                    player.setTurnFirstAction(StatisticUtils.getTurnFirstAction(action, preflopStep));
                    action.setStatistic(player.getTurnFirstAction());
                    player.setTurnFirstActionCouldRaise(couldRaise(action));
                } else if (player.getTurnSecondAction() == Statistic.empty) {
                    player.setTurnSecondAction(StatisticUtils.getTurnSecondAction(action, preflopStep));
                    action.setStatistic(player.getTurnSecondAction());
                    player.setTurnSecondActionCouldRaise(couldRaise(action));
                }
                break;
            case RIVER:
                if (player.getRiverFirstAction() == Statistic.empty) {
                    player.setRiverFirstAction(StatisticUtils.getRiverFirstAction(action, preflopStep));
                    action.setStatistic(player.getRiverFirstAction());
                    player.setRiverFirstActionCouldRaise(couldRaise(action));
                } else if (player.getRiverSecondAction() == Statistic.empty) {
                    player.setRiverSecondAction(StatisticUtils.getRiverSecondAction(action, preflopStep));
                    action.setStatistic(player.getRiverSecondAction());
                    player.setRiverSecondActionCouldRaise(couldRaise(action));
                }
                break;
            default:
                break;
        }
        // Only one of the two preflop values can be non-empty for one action, since only one
        // branch above ran.
        if (preflopFirstAction != Statistic.empty) {
            player.setPreflopFirstAction(preflopFirstAction);
        } else if (preflopSecondAction != Statistic.empty) {
            player.setPreflopSecondAction(preflopSecondAction);
        }

    }

    /**
     * Chips moved between the hero and the given player over pots the hero paid into, split by the
     * number of winners. A pot both won, or neither won, counts zero. Example: hero put 40 into a
     * pot won by the player and one other seat, giving +20; the player's 30 lost to the hero alone
     * gives -30.
     */
    public float getVsHeroNet(PokerPlayer player) {
        if (getHero() == null) return 0;
        float vsHero = 0;
        if (player.getSeat() == getHero().getSeat()) {
            return 0;
        }
        for (HandPot handPot : handPots) {
            if (handPot.getSeatInvestment(hero.getSeat()) > 0) {
                List<Integer> winners = handPot.getWinners();
                int nbWinners = winners.size();
                if (winners.contains(player.getSeat()) && winners.contains(hero.getSeat())) {
                    continue;
                } else if (winners.contains(player.getSeat())) {
                    vsHero += handPot.getSeatInvestment(hero.getSeat()) / (float) nbWinners;
                } else if (winners.contains(hero.getSeat())) {
                    vsHero -= handPot.getSeatInvestment(player.getSeat()) / (float) nbWinners;
                }
            }
        }
        return vsHero;
    }

    /**
     * Like getVsHeroNet, but a pot with equities uses the player's share of the hero's money minus
     * the hero's share of the player's money. Example: equities 60 and 40, both invested 100,
     * gives 60 - 40 = +20. Pots without equities fall back to the actual winners.
     */
    public float getVsHeroNetEV(PokerPlayer player) {
        if (getHero() == null) return 0;
        if (player.getSeat() == getHero().getSeat()) return 0;
        float vsHero = 0;
        for (HandPot handPot : handPots) {
            float heroInvested = handPot.getSeatInvestment(hero.getSeat());
            if (heroInvested <= 0) continue;
            HashMap<Integer, Float> percentages = getPotEquities(handPot);
            if (percentages != null) {
                Float playerPercent = percentages.get(player.getSeat());
                Float heroPercent = percentages.get(hero.getSeat());
                float playerShare = playerPercent == null ? 0f : playerPercent / 100f;
                float heroShare = heroPercent == null ? 0f : heroPercent / 100f;
                vsHero += playerShare * heroInvested
                        - heroShare * handPot.getSeatInvestment(player.getSeat());
            } else {
                List<Integer> winners = handPot.getWinners();
                if (winners.contains(player.getSeat()) && winners.contains(hero.getSeat())) {
                    continue;
                } else if (winners.contains(player.getSeat())) {
                    vsHero += heroInvested / winners.size();
                } else if (winners.contains(hero.getSeat())) {
                    vsHero -= handPot.getSeatInvestment(player.getSeat()) / winners.size();
                }
            }
        }
        return vsHero;
    }

    /**
     * Equities computed by getPotEquities, one entry per pot; createHandPotsWithEquities clears it
     * with the pots.
     */
    private final HashMap<HandPot, HashMap<Integer, Float>> potEquities =
            new HashMap<HandPot, HashMap<Integer, Float>>();

    /**
     * Equities exist only for pots decided preflop, on the flop or on the turn, with at least two
     * showdown seats whose players hold all their cards; otherwise null sends callers to the real
     * winners. When every seat reached showdown on the pot's street and the pot already holds a
     * value for each, those values are reused; else the street equities are computed once and
     * cached.
     */
    private HashMap<Integer, Float> getPotEquities(HandPot handPot) {
        final Step step = handPot.getStep();
        if (step != Step.PREFLOP && step != Step.FLOP && step != Step.TURN) return null;
        List<Integer> seats = handPot.getSeatsAtShowdown();
        if (seats.size() < 2) return null;
        final HashMap<Integer, List<PokerCard>> seatsCards = new HashMap<Integer, List<PokerCard>>();
        boolean sameStreet = true;
        for (int seat : seats) {
            PokerPlayer potPlayer = getPlayer(seat);
            if (!potPlayer.hasAllCards(getGameVariant())) return null;
            seatsCards.put(seat, potPlayer.getCards());
            sameStreet &= potPlayer.getAtShowDownStep() == step;
        }
        if (sameStreet && handPot.getSeatsPercentages().keySet().containsAll(seats)) {
            return handPot.getSeatsPercentages();
        }
        HashMap<Integer, Float> equities = potEquities.get(handPot);
        if (equities == null) {
            equities = getPercentages(step, seatsCards);
            potEquities.put(handPot, equities);
        }
        return equities;
    }

    /**
     * The EV of the heads-up line for each of the two seats at showdown,
     * the money of each street shared by the equities of that street.
     * Empty when the cards of a seat or the full board are missing.
     */
    public Map<Integer, Float> getLineEvs(int playersOnFlop) {
        // Returns an empty map unless exactly two seats reach showdown, exactly two players saw
        // the flop, both hold all their cards and five real board cards exist. Every player's
        // money, folded players included, is spread over the streets, and equities are computed
        // only for streets where money went in.
        Map<Integer, Float> lineEvs = new HashMap<Integer, Float>();
        List<Integer> seats = getSeatsAtShowdown();
        if (seats.size() != 2 || playersOnFlop != 2)
            return lineEvs;
        HashMap<Integer, List<PokerCard>> seatsCards = new HashMap<Integer, List<PokerCard>>();
        for (Integer seat : seats) {
            PokerPlayer player = getPlayer(seat);
            if (!player.hasAllCards(getGameVariant()))
                return lineEvs;
            seatsCards.put(seat, player.getCards());
        }
        if (getRealCards().size() < 5)
            return lineEvs;
        Step[] streets = {
                Step.PREFLOP, Step.FLOP, Step.TURN, Step.RIVER
        };
        Map<Integer, float[]> invested = new HashMap<Integer, float[]>();
        float[] put = new float[streets.length];
        float total = 0;
        for (PokerPlayer player : getPlayers()) {
            if (player == null) continue;
            float[] street = getInvestedByStreet(player, streets);
            invested.put(player.getSeat(), street);
            for (int s = 0; s < streets.length; s++) {
                put[s] += street[s];
                total += street[s];
            }
        }
        List<HashMap<Integer, Float>> percentages = new ArrayList<HashMap<Integer, Float>>();
        for (int s = 0; s < streets.length; s++) {
            // A street with no money gets null, so shareStreets skips its equity share while still
            // subtracting the seat's investment, which is zero there.
            percentages.add(put[s] > 0 ? getPercentages(streets[s], seatsCards) : null);
        }
        return shareStreets(seats, invested, percentages, getPaidOutShare(total));
    }

    /**
     * Share of the invested money that is paid out, from the net chip
     * changes of the players.
     */
    private float getPaidOutShare(float total) {
        // Ratio of money paid back to money put in, from the sum of each player's chip change.
        // Example: total 100 and changes summing to -3 give 0.97. Players whose seat shows no
        // positive starting chips are left out, and 1 is returned when nothing was invested.
        if (total <= 0) return 1;
        float net = 0;
        for (PokerPlayer player : getPlayers()) {
            if (player != null && getPlayerStartingChips(player) > 0)
                net += player.getChips() - getPlayerStartingChips(player);
        }
        return (total + net) / total;
    }

    /**
     * The EV of the line for each seat: the money above the smaller stack
     * goes to the covering seat, the contested money of each street is
     * shared by the equities of that street, both reduced by the paid out share.
     */
    static Map<Integer, Float> shareStreets(List<Integer> seats,
                                            Map<Integer, float[]> invested, List<HashMap<Integer, Float>> percentages,
                                            float keep) {
        // Line EV of two seats. Example with keep 1: A puts 10 and 20 preflop and flop, B puts 10,
        // 40 and 30, and a folded C puts 5 preflop. B covers A, capping contested money at 30, so
        // contested is 25 preflop and 40 on the flop, and B's 50 above 30 is sure for B. With A at
        // 50% preflop and 25% on the flop, A gets 12.5 + 10 - 30 = -7.5 and B gets 50 + 12.5 + 30
        // - 80 = 12.5.
        Map<Integer, Float> lineEvs = new HashMap<Integer, Float>();
        int first = seats.get(0);
        int second = seats.get(1);
        float firstTotal = 0;
        float secondTotal = 0;
        for (int s = 0; s < percentages.size(); s++) {
            firstTotal += invested.get(first)[s];
            secondTotal += invested.get(second)[s];
        }
        int covering = firstTotal > secondTotal ? first :
                secondTotal > firstTotal ? second : -1;
        float contestedMax =
                covering == -1 ? Float.MAX_VALUE : Math.min(firstTotal, secondTotal);
        float[] contested = new float[percentages.size()];
        float sure = 0;
        for (float[] street : invested.values()) {
            float before = 0;
            for (int s = 0; s < percentages.size(); s++) {
                // Each player's money is walked street by street with a running total; the part
                // below the cap is contested on that street and the rest is sure money.
                float part = Math.min(before + street[s], contestedMax)
                        - Math.min(before, contestedMax);
                contested[s] += part;
                sure += street[s] - part;
                before += street[s];
            }
        }
        for (int seat : seats) {
            float lineEv = seat == covering ? sure * keep : 0;
            for (int s = 0; s < percentages.size(); s++) {
                if (percentages.get(s) != null) {
                    Float percent = percentages.get(s).get(seat);
                    // A street that has equities but none for this seat makes the whole result
                    // empty, not partial.
                    if (percent == null) return new HashMap<Integer, Float>();
                    lineEv += percent / 100 * contested[s] * keep;
                }
                lineEv -= invested.get(seat)[s];
            }
            lineEvs.put(seat, lineEv);
        }
        return lineEvs;
    }

    /**
     * The amounts invested on each street; a negative amount is carried
     * back to an earlier street with a positive amount.
     */
    private static float[] getInvestedByStreet(PokerPlayer player, Step[] streets) {
        // The default case covers the river and any other step passed in. A negative street amount
        // is moved whole onto the nearest earlier positive street: preflop 10 and flop -5 become 5
        // and 0.
        float[] invested = new float[streets.length];
        for (int s = 0; s < streets.length; s++) {
            switch (streets[s]) {
                case PREFLOP:
                    invested[s] = player.getInvestInit()
                            + player.getInvestPreflop();
                    break;
                case FLOP:
                    invested[s] = player.getInvestFlop();
                    break;
                case TURN:
                    invested[s] = player.getInvestTurn();
                    break;
                default:
                    invested[s] = player.getInvestRiver();
                    break;
            }
            for (int back = s - 1; invested[s] < 0 && back >= 0; back--) {
                if (invested[back] > 0) {
                    invested[back] += invested[s];
                    invested[s] = 0;
                }
            }
        }
        return invested;
    }

    /**
     * Getter/Setter
     */
    public boolean isJustImported() {
        return justImported;
    }

    public void setJustImported(boolean justImported) {
        this.justImported = justImported;
    }

    public boolean isBigblindEverPost() {
        return bigblindEverPost;
    }

    public void setBigblindEverPost(boolean bigblindEverPost) {
        this.bigblindEverPost = bigblindEverPost;
    }

    public int getTable() {
        return table;
    }

    public void setTable(int table) {
        this.table = table;
    }

    public float getSmallBlind() {
        return smallBlind;
    }

    public void setSmallBlind(float smallBlind) {
        this.smallBlind = smallBlind;
    }

    public float getBigBlindOfHand() {
        return bigBlind;
    }

    /**
     * The larger of big blind and ante, so a format with a 5 ante and no big blind reports 5; when
     * both are equal the ante is returned, which has the same value.
     */
    public float getBigBlindForStat() {
        if (bigBlind > ante) {
            return bigBlind;
        } else {
            return ante;
        }
    }

    public void setBigBlind(float bigBlind) {
        this.bigBlind = bigBlind;
    }

    /**
     * Could the player raise at the time of this action: he has chips left
     * beyond the amount to call and an opponent still in the hand has chips.
     * Bets and raises always return true.
     */
    public boolean couldRaise(PokerAction current) {
        HandEventType type = current.getEventType();
        if (type == HandEventType.BET || type == HandEventType.RAISE || current.getPlayer() == null) {
            return true;
        }
        int seat = current.getPlayer().getSeat();
        Map<Integer, Float> left = new HashMap<Integer, Float>();
        for (PokerPlayer player : getPlayers()) {
            if (player != null)
                left.put(player.getSeat(), player.getStartingChips());
        }
        Map<Integer, Float> street = new HashMap<Integer, Float>();
        Set<Integer> folded = new HashSet<Integer>();
        List<PokerStep> steps = new ArrayList<PokerStep>();
        // Posts can sit in an INIT step inside the list or only in stepInit; stepInit is added
        // only when the list has none, so posts are never counted twice.
        boolean initInSteps = false;
        for (PokerStep step : getSteps())
            initInSteps |= step.getStep() == Step.INIT;
        if (!initInSteps && getStepInit() != null)
            steps.add(getStepInit());
        steps.addAll(getSteps());
        for (PokerStep step : steps) {
            Step s = step.getStep();
            if (s == Step.INIT) {
                for (PokerAction post : step.getActions()) {
                    if (post.getPlayer() == null) continue;
                    HandEventType t = post.getEventType();
                    if (t != HandEventType.POSTS_ANTE && t != HandEventType.POSTS_SB
                            && t != HandEventType.POSTS_BB && t != HandEventType.POSTS_DEAD_BB)
                        continue;
                    add(left, post.getPlayer().getSeat(), -post.getAmount());
                    // Antes leave the stack but are not street contributions; blinds are both.
                    if (t != HandEventType.POSTS_ANTE)
                        add(street, post.getPlayer().getSeat(), post.getAmount());
                }
                continue;
            }
            if (s != Step.PREFLOP && s != Step.FLOP && s != Step.TURN && s != Step.RIVER)
                continue;
            // Contributions reset at flop, turn and river but not at preflop, so blinds posted in
            // INIT count toward the preflop call amount.
            if (s != Step.PREFLOP) street.clear();
            for (PokerAction action : step.getActions()) {
                if (action == current) {
                    float max = 0;
                    for (float put : street.values()) max = Math.max(max, put);
                    float toCall = max
                            - (street.containsKey(seat) ? street.get(seat) : 0);
                    // The 0.001 margin absorbs float rounding: a seat whose chips only cover the
                    // call cannot raise, and an unknown seat never can.
                    if (!left.containsKey(seat) || left.get(seat) <= toCall + 0.001f)
                        return false;
                    for (Map.Entry<Integer, Float> other : left.entrySet())
                        if (other.getKey() != seat && !folded.contains(other.getKey())
                                && other.getValue() > 0.001f)
                            return true;
                    return false;
                }
                if (action.getPlayer() == null) continue;
                int who = action.getPlayer().getSeat();
                HandEventType t = action.getEventType();
                if (t == HandEventType.FOLD) {
                    folded.add(who);
                } else if (t == HandEventType.CALL || t == HandEventType.BET
                        || t == HandEventType.RAISE) {
                    add(left, who, -action.getAmount());
                    add(street, who, action.getAmount());
                } else if (t == HandEventType.UNCALLED_BET) {
                    add(left, who, action.getAmount());
                    add(street, who, -action.getAmount());
                }
            }
        }
        // Reached only when the action is not in any step, and answers true.
        return true;
    }

    /**
     * A missing seat counts as zero before the amount is added.
     */
    private static void add(Map<Integer, Float> map, int seat, float amount) {
        map.put(seat, (map.containsKey(seat) ? map.get(seat) : 0) + amount);
    }

    public List<PokerStep> getSteps() {
        return steps;
    }

    /**
     * HandSeat management
     */
    public List<HandSeat> getHandSeats() {
        return handSeats;
    }

    /**
     * Seat lookup that creates and appends an entry when none exists, so it never returns null.
     */
    public HandSeat getHandSeat(int seat) {
        for (HandSeat handSeat : getHandSeats()) {
            if (handSeat.getSeat() == seat) {
                return handSeat;
            }
        }
        HandSeat handSeat = new HandSeat(seat);
        getHandSeats().add(handSeat);
        return handSeat;
    }

    public void removeHandSeat(int seat) {
        for (HandSeat handSeat : getHandSeats()) {
            if (handSeat.getSeat() == seat) {
                // Returns right after removing, so the loop does not continue over the changed
                // list.
                handSeats.remove(handSeat);
                return;
            }
        }

    }

    public List<Integer> getSeatsWithCards() {
        List<Integer> s = new ArrayList<Integer>();
        for (HandSeat seat : handSeats) {
            if (seat.hasCards()) {
                s.add(seat.getSeat());
            }
        }
        return s;
    }

    /**
     * Amounts add up, so the negative amount passed by checkUncalledBet takes the uncalled bet
     * back out of the winnings.
     */
    public void addSeatCollect(int seat, float collected) {
        if (LOG_ACTIONS) {
        }
        getHandSeat(seat).addCollected(collected);
        if (LOG_ACTIONS) {
            System.err.println(getPlayer(seat) + " final=" + getHandSeat(seat).getCollected());
        }
    }

    /**
     * Seats with no player are ignored, which also stops getHandSeat from creating an entry for an
     * empty seat.
     */
    public void addWinnerSeat(int seat) {
        if (getPlayer(seat) != null) {
            getHandSeat(seat).setWinner(true);
        }
    }

    public List<Integer> getWinnerSeats() {
        List<Integer> s = new ArrayList<Integer>();
        for (HandSeat seat : handSeats) {
            if (seat.isWinner()) {
                s.add(seat.getSeat());
            }
        }
        return s;
    }

    public void resetHasCards() {
        for (HandSeat seat : handSeats) {
            seat.setHasCards(false);
        }
    }

    public void addSeatsBet(int seat, float bet) {
        getHandSeat(seat).addBets(bet);
    }

    public void setSeatsBet(int seat, float bet) {
        getHandSeat(seat).setBets(bet);
    }

    public void setAnteBet(int seat, float bet) {
        getHandSeat(seat).setAnte(bet);
    }

    /**
     * Never returns null: on an empty list it first adds a PREFLOP step through addStep, so even a
     * read changes the hand.
     */
    public PokerStep getLastStep() {
        if (steps.size() == 0) {
            addStep(new PokerStep(Step.PREFLOP, this));
        }
        return steps.get(steps.size() - 1);
    }

    public List<PokerAction> getAllActions() {
        List<PokerAction> actions = new ArrayList<PokerAction>();
        for (PokerStep step : getSteps()) {
            actions.addAll(step.getActions());
        }
        return actions;
    }

    public PokerStep getStepSummary() {
        return stepSummary;
    }

    public PokerStep getStepInit() {
        return stepInit;
    }

    public PokerStep getStepShowdown() {
        return stepShowdown;
    }

    public boolean isSummaryIsLoading() {
        return summaryIsLoading;
    }

    public void setSummaryIsLoading(boolean summaryIsLoading) {
        this.summaryIsLoading = summaryIsLoading;
    }

    /**
     * Public form of getStep: first step with a matching id, or null.
     */
    public PokerStep getStepId(Step idOfStep) {
        for (PokerStep step : steps) {
            if (step.getId() == idOfStep.getId()) {
                return step;
            }
        }
        return null;
    }

    /**
     * Replaces the list itself; stepInit, stepShowdown and stepSummary are unaffected.
     */
    public void setSteps(List<PokerStep> ranges) {
        this.steps = ranges;
    }

    /**
     * Before appending, the last bettor or raiser of a preceding preflop, flop or turn becomes the
     * initial raiser of the next street. A step whose id is above PREFLOP's clears street bets and
     * lastBet, because the finalise* methods compare amounts within one street only.
     */
    public void addStep(PokerStep step) {
        if (this.steps.size() > 0) {
            PokerStep lastStep = getLastStep();
            PokerPlayer lastBetOrRaiserPlayer = lastStep.getLastBetOrRaisePlayer();
            if (lastBetOrRaiserPlayer != null) {
                if (lastStep.getStep() == Step.PREFLOP) {
                    lastBetOrRaiserPlayer.setRaiseurInitialFlopSituation(true);
                } else if (lastStep.getStep() == Step.FLOP) {
                    lastBetOrRaiserPlayer.setRaiseurInitialTurnSituation(true);
                } else if (lastStep.getStep() == Step.TURN) {
                    lastBetOrRaiserPlayer.setRaiseurInitialRiverSituation(true);
                }
            }
        }
        steps.add(step);
        if (step.getId() > Step.PREFLOP.getId()) {
            resetPseudosBet();
            setLastBet(0);
        }
    }

    /**
     * Marks initial raisers like addStep, but clears per-seat bets only when the step being left
     * is neither INIT nor PREFLOP, while lastBet is cleared for every new step other than PREFLOP.
     */
    public void addStepReplayer(PokerStep step) {
        if (this.steps.size() > 0) {
            PokerStep lastStep = getLastStep();
            PokerPlayer lastBetOrRaiserPlayer = lastStep.getLastBetOrRaisePlayer();
            if (lastBetOrRaiserPlayer != null) {
                if (lastStep.getStep() == Step.PREFLOP) {
                    lastBetOrRaiserPlayer.setRaiseurInitialFlopSituation(true);
                } else if (lastStep.getStep() == Step.FLOP) {
                    lastBetOrRaiserPlayer.setRaiseurInitialTurnSituation(true);
                } else if (lastStep.getStep() == Step.TURN) {
                    lastBetOrRaiserPlayer.setRaiseurInitialRiverSituation(true);
                }
            }
            if (lastStep.getStep() != Step.INIT && lastStep.getStep() != Step.PREFLOP) {
                resetPseudosBet();
            }
        }
        steps.add(step);
        if (step.getStep() != Step.PREFLOP) {
            setLastBet(0);
        }
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long id) {
        this.tid = id;
    }

    /**
     * @return the players
     */
    public List<PokerPlayer> getPlayers() {
        return players;
    }

    /**
     * A copy, so createHandPot can sort it without reordering the hand's players.
     */
    public List<PokerPlayer> getPlayersTemp() {
        return new ArrayList<PokerPlayer>(getPlayers());
    }

    /**
     * One player per position id from SMALL_BLIND to BUTTON, the first match in list order;
     * positions nobody holds are skipped.
     */
    public List<PokerPlayer> getPlayersByPosition() {
        List<PokerPlayer> playersByPos = new ArrayList<PokerPlayer>();
        for (int position = Position.SMALL_BLIND.getId(); position <= Position.BUTTON.getId(); position++) {
            for (PokerPlayer player : getPlayers()) {
                if (player.getPosition() == Position.get(position)) {
                    playersByPos.add(player);
                    break;
                }
            }
        }
        return playersByPos;
    }

    /**
     * Same as getPlayersByPosition, but UTG through button come first and the two blinds last.
     */
    public List<PokerPlayer> getPlayersByPositionForHandMuck() {
        List<PokerPlayer> playersByPos = new ArrayList<PokerPlayer>();

        for (int position = Position.UTG.getId(); position <= Position.BUTTON.getId(); position++) {
            for (PokerPlayer player : getPlayers()) {
                if (player.getPosition() == Position.get(position)) {
                    playersByPos.add(player);
                    break;
                }
            }
        }

        for (int position = Position.SMALL_BLIND.getId(); position <= Position.BIG_BLIND.getId(); position++) {
            for (PokerPlayer player : getPlayers()) {
                if (player.getPosition() == Position.get(position)) {
                    playersByPos.add(player);
                    break;
                }
            }
        }
        return playersByPos;
    }

    /**
     * First player in list order holding the given position, or null.
     */
    public PokerPlayer getPlayerByPosition(Position pn) {
        for (int position = Position.SMALL_BLIND.getId(); position <= Position.BUTTON.getId(); position++) {
            for (PokerPlayer player : getPlayers()) {
                if (player.getPosition() == pn) {
                    return player;
                }
            }
        }
        return null;
    }

    /**
     * Players sorted by net chips, highest first; players sharing a net keep list order. Example:
     * nets 5, -2, 5 give the first, third, then second player.
     */
    public List<PokerPlayer> getPlayersByNet() {
        List<PokerPlayer> playersByNet = new ArrayList<PokerPlayer>();
        List<Float> netsOfPlayers = new ArrayList<Float>();
        for (PokerPlayer player : getPlayers()) {
            if (!netsOfPlayers.contains(player.getNetChips())) {
                netsOfPlayers.add(player.getNetChips());
            }
        }
        Collections.sort(netsOfPlayers);
        for (int i = netsOfPlayers.size() - 1; i >= 0; i--) {
            float currentNet = netsOfPlayers.get(i);
            for (PokerPlayer player : getPlayers()) {
                if (player.getNetChips() == currentNet) {
                    playersByNet.add(player);
                }
            }
        }
        return playersByNet;
    }

    /**
     * The given seat overrides the player's own, the player is appended without a duplicate check,
     * and the starting chips are copied to the seat's HandSeat.
     */
    public void setPlayer(int seat, PokerPlayer player) {
        if (player != null) {
            player.setSeat(seat);
            players.add(player);
            getHandSeat(player.getSeat()).setStartingChips(player.getStartingChips());
        }
    }

    public PokerPlayer getPlayer(int seat) {
        for (PokerPlayer player : getPlayers()) {
            if (player.getSeat() == seat) {
                return player;
            }
        }
        return null;
    }

    /**
     * The list element equal to the given player; when none matches, indexOf gives -1, get throws,
     * and null is returned.
     */
    public PokerPlayer getPlayer(PokerPlayer player) {
        try {
            return getPlayers().get(getPlayers().indexOf(player));
        } catch (Exception e) {
            //player not found
        }
        return null;
    }

    /**
     * A POSTS_SB is looked for in stepInit, then in an INIT step in the list, then in the PREFLOP
     * step; the answer is computed once and cached through testSB.
     */
    private void setIfSBNotPost() {
        if (testSB) {
            return;
        }
        testSB = true;
        boolean sbPost = false;
        for (PokerAction action : getStepInit().getActions()) {
            if (action.getEventType() == HandEventType.POSTS_SB) {
                sbPost = true;
                break;
            }
        }
        if (!sbPost && steps.size() > 0) {
            PokerStep getStepInit = getStep(Step.INIT);
            if (getStepInit != null) {
                for (PokerAction action : getStepInit.getActions()) {
                    if (action.getEventType() == HandEventType.POSTS_SB) {
                        sbPost = true;
                        break;
                    }
                }
            }
            if (!sbPost) {
                for (PokerAction action : getStep(Step.PREFLOP).getActions()) {
                    if (action.getEventType() == HandEventType.POSTS_SB) {
                        sbPost = true;
                        break;
                    }
                }
            }
        }
        if (!sbPost) {
            sbNotPost = true;
        }
    }

    /**
     * Heads-up uses only the small-blind flag. Otherwise seats are ordered and rotated to start
     * right after the button, or at the small blind when the button seat holds a blind or is
     * missing, or at the big blind. The 1-based place in that order, shifted by one when no small
     * blind was posted, maps to SB, BB, then from the end BUTTON, CUTOFF, HIJACK, with UTG labels
     * before them. Any exception is logged and answers SMALL_BLIND.
     */
    public Position getPlayerPosition(int seat) {
        try {
            Position position = Position.NONE;

            int nbPlayers = getNbPlayers();
            if (nbPlayers == 2) {
                if (getPlayer(seat).isSmallBlind()) {
                    return Position.SMALL_BLIND;
                } else {
                    return Position.BIG_BLIND;
                }
            }

            List<PokerPlayer> alivePlayers = new ArrayList<PokerPlayer>();
            alivePlayers.addAll(getPlayers());
            // A button seat of 0 or -1 puts every player in the small blind.
            if (buttonSeat == 0 || buttonSeat == -1) {
                return Position.SMALL_BLIND;
            }
            List<PokerPlayer> orderedPlayers = new ArrayList<PokerPlayer>();
            Collections.sort(alivePlayers, new Comparator<PokerPlayer>() {
                @Override
                public int compare(PokerPlayer o1, PokerPlayer o2) {
                    return ((Integer) o1.getSeat()).compareTo(o2.getSeat());
                }
            });
            boolean buttonFound = false;
            for (PokerPlayer player : alivePlayers) {
                if (player.getSeat() == buttonSeat && !player.isSmallBlind() && !player.isBigBlind()) {
                    buttonFound = true;
                } else if (buttonFound) {
                    orderedPlayers.add(player);
                }
            }
            if (!buttonFound) {
                orderedPlayers.clear();
                boolean smallblindFound = false;
                for (PokerPlayer player : alivePlayers) {
                    if (player.isSmallBlind()) {
                        smallblindFound = true;
                        orderedPlayers.add(player);
                    } else if (smallblindFound) {
                        orderedPlayers.add(player);
                    }
                }
                if (!smallblindFound) {
                    orderedPlayers.clear();
                    boolean bigblindFound = false;
                    for (PokerPlayer player : alivePlayers) {
                        if (player.isBigBlind()) {
                            bigblindFound = true;
                            orderedPlayers.add(player);
                        } else if (bigblindFound) {
                            orderedPlayers.add(player);
                        }
                    }
                    for (PokerPlayer player : alivePlayers) {
                        if (!player.isBigBlind()) {
                            orderedPlayers.add(player);
                        } else {
                            orderedPlayers.add(player);
                            break;
                        }
                    }
                } else {
                    for (PokerPlayer player : alivePlayers) {
                        if (!player.isSmallBlind()) {
                            orderedPlayers.add(player);
                        } else break;
                    }
                }
            } else {
                // Seats after the button come first and the button seat closes the list: seats 1
                // to 6 with button 4 give 5, 6, 1, 2, 3, 4, so seat 5 is number 1.
                for (PokerPlayer player : alivePlayers) {
                    if (player.getSeat() != buttonSeat) {
                        orderedPlayers.add(player);
                    } else {
                        orderedPlayers.add(player);
                        break;
                    }
                }
            }
            // A player missing from the order gets number 0, which no case matches, leaving
            // Position.NONE unless the shift below applies.
            int playerNumber = orderedPlayers.indexOf(getPlayer(seat))+1;
            setIfSBNotPost();
            // With no small blind posted, everyone moves one place and the count grows by one, so
            // the first player after the button becomes the big blind.
            if (sbNotPost) {
                playerNumber++;
                nbPlayers++;
            }
            // Example with six players: 3 is UTG, 4 HIJACK, 5 CUTOFF and 6 BUTTON; with nine
            // players, 8 is CUTOFF and 9 BUTTON.
            switch (playerNumber) {
                case 1:
                    position = Position.SMALL_BLIND;
                    break;
                case 2:
                    position = Position.BIG_BLIND;
                    break;
                case 3:
                    switch (nbPlayers) {
                        case 3:
                            position = Position.BUTTON;
                            break;
                        case 4:
                            position = Position.CUTOFF;
                            break;
                        case 5:
                            position = Position.HIJACK;
                            break;
                        default:
                            position = Position.UTG;
                    }
                    break;
                case 4:
                    switch (nbPlayers) {
                        case 4:
                            position = Position.BUTTON;
                            break;
                        case 5:
                            position = Position.CUTOFF;
                            break;
                        case 6:
                            position = Position.HIJACK;
                            break;
                        default:
                            position = Position.UTG_PLUS_1;
                    }
                    break;
                case 5:
                    switch (nbPlayers) {
                        case 5:
                            position = Position.BUTTON;
                            break;
                        case 6:
                            position = Position.CUTOFF;
                            break;
                        case 7:
                            position = Position.HIJACK;
                            break;
                        default:
                            position = Position.UTG_PLUS_2;
                    }
                    break;
                case 6:
                    switch (nbPlayers) {
                        case 6:
                            position = Position.BUTTON;
                            break;
                        case 7:
                            position = Position.CUTOFF;
                            break;
                        case 8:
                            position = Position.HIJACK;
                            break;
                        default:
                            position = Position.UTG_PLUS_3;
                    }
                    break;
                case 7:
                    switch (nbPlayers) {
                        case 7:
                            position = Position.BUTTON;
                            break;
                        case 8:
                            position = Position.CUTOFF;
                            break;
                        case 9:
                            position = Position.HIJACK;
                            break;
                        default:
                            position = Position.UTG_PLUS_4;
                    }
                    break;
                case 8:
                    switch (nbPlayers) {
                        case 8:
                            position = Position.BUTTON;
                            break;
                        case 9:
                            position = Position.CUTOFF;
                            break;
                        case 10:
                            position = Position.HIJACK;
                            break;
                    }
                    break;
                case 9:
                    switch (nbPlayers) {
                        case 9:
                            position = Position.BUTTON;
                            break;
                        case 10:
                            position = Position.CUTOFF;
                            break;
                    }
                    break;
                case 10:
                    position = Position.BUTTON;
            }
            return position;
        } catch (Exception e) {
            e.printStackTrace();
            SelnolinUtils.error(e.getMessage(),e);
            if (getGame().getFiles().size() > 0) {
                SelnolinUtils.error("PokerHand.getPlayerPosition()" + getGame().getFiles().get(0).getName());
            } else {
                SelnolinUtils.error("PokerHand.getPlayerPosition()" + seat);
            }
            return Position.SMALL_BLIND;
        }
    }

    /**
     * Exact, case-sensitive pseudo match; the first player found wins.
     */
    public PokerPlayer getPlayer(String pseudo) {
        for (PokerPlayer player : getPlayers()) {
            if (player.getPseudo().equals(pseudo)) {
                return player;
            }
        }
        return null;
    }

    public long getHandNum() {
        return handNum;
    }

    public void setHandNum(long hand) {
        handNum = hand;
    }

    public String getTempHandNum() {
        return tempHandNum;
    }

    public void setTempHandNum(String tempHandNum) {
        this.tempHandNum = tempHandNum;
    }

    public int getNbPlayers() {
        return getPlayers().size();
    }

    /**
     * Counts only players who recorded a preflop statistic, so players who never acted preflop are
     * left out.
     */
    public int getNbPlayersForStats() {
        int nbPlayers = 0;
        for (PokerPlayer player : getPlayers()) {
            if (player.getPreflopAction() != Statistic.empty) {
                nbPlayers++;
            }
        }
        return nbPlayers;
    }

    /**
     * Distinct players with a bet, call, check, raise or fold on that street; 0 when the street is
     * absent.
     */
    public int getNbPlayers(Step step) {
        List<PokerPlayer> pls = new ArrayList<PokerPlayer>();
        PokerStep river = getStep(step);
        if (river != null) {
            List<PokerAction> actions = river.getActions();
            for (PokerAction action : actions) {
                if (action.getEventType() == HandEventType.BET || action.getEventType() == HandEventType.CALL || action.getEventType() == HandEventType.CHECK
                        || action.getEventType() == HandEventType.RAISE || action.getEventType() == HandEventType.FOLD) {
                    PokerPlayer pl = action.getPlayer();
                    if (!pls.contains(pl)) {
                        pls.add(pl);
                    }
                }
            }
        }
        return pls.size();
    }

    public int getButtonSeat() {
        return buttonSeat;
    }

    public void setButtonSeat(int buttonPosition) {
        this.buttonSeat = buttonPosition;
    }

    public int getSBSeat() {
        return SBSeat;
    }

    public int getBBSeat() {
        return BBSeat;
    }

    public void setSBSeat(int sBSeat) {
        SBSeat = sBSeat;
    }

    public void setBBSeat(int bBSeat) {
        BBSeat = bBSeat;
    }

    public Timestamp getStartDate() {
        return startDate;
    }

    /**
     * While the game's year is still 1970, the hand's date fills the game's year and month, taken
     * from Calendar, where months count from zero.
     */
    public void setStartDate(Timestamp startDate) {
        this.startDate = startDate;
        if (game != null && game.getYear() == 1970) {
            Calendar dateSession = Calendar.getInstance();
            dateSession.setTime(startDate);
            game.setYear(dateSession.get(Calendar.YEAR));
            game.setMonth(dateSession.get(Calendar.MONTH));
        }
    }

    public float getAnte() {
        return ante;
    }

    public void setAnte(float ante) {
        this.ante = ante;
    }

    /**
     * @return the cards
     */

    public List<PokerCard> getCards() {
        return cards;
    }

    /**
     * Board cards whose number is above zero; lower numbers are taken as not dealt.
     */
    public List<PokerCard> getRealCards() {
        List<PokerCard> real = new ArrayList<PokerCard>();
        for (PokerCard card : cards) {
            if (card.getNum() > 0) {
                real.add(card);
            }
        }
        return real;
    }

    public void setCards(List<PokerCard> cards) {
        this.cards = cards;
    }

    /**
     * Flop and turn return subList views of the board's first three or four cards, which throw
     * when the board is shorter; PREFLOP returns an empty list and any other step the whole board.
     */
    public List<PokerCard> getCards(Step step) {
        List<PokerCard> boardCards = new ArrayList<PokerCard>();
        switch (step) {
            case PREFLOP: {
                break;
            }
            case FLOP:
                boardCards = getCards().subList(0, 3);
                break;
            case TURN:
                boardCards = getCards().subList(0, 4);
                break;
            default:
                boardCards = getCards();
                break;
        }
        return boardCards;
    }

    /**
     * The position is 1-based, and a board shorter than the position gives 0.
     */
    public int getCardNum(int position) {
        if (getCards().size() >= position) {
            return getCards().get(position - 1).getNum();
        }
        return 0;
    }

    /**
     * @return the session
     */
    public PokerGame getGame() {
        return game;
    }

    /**
     * @param session the session to set
     */
    public void setSession(PokerGame session) {
        this.game = session;
    }

    public String getLog() {
        return log;
    }

    /**
     * @param rawHand to set
     */
    public void setLog(String rawHand) {
        this.log = rawHand;
    }

    public void setLog(StringBuffer sbHand) {
        this.log = sbHand.toString();
    }

    /**
     * @return the hero
     */
    public PokerPlayer getHero() {
        return hero;
    }

    /**
     * @param hero the hero to set
     */
    public void setHero(PokerPlayer hero) {
        this.hero = hero;
    }

    public float getPlayerStartingChips(PokerPlayer player) {
        return getHandSeat(player.getSeat()).getStartingChips();
    }

    public float getPotSize() {
        return potSize;
    }

    /**
     * Rounds to two decimals, half-even, through BigDecimal, so 10.126 is stored as 10.13.
     */
    public void setPotSize(float potSize) {
        this.potSize = new BigDecimal(potSize).setScale(2, RoundingMode.HALF_EVEN).floatValue();
    }

    /**
     * Sets the pot, then copies it into the given street's snapshot and every later street's, so
     * INIT fills all four.
     */
    public void setPotSize(float potSize, Step step) {
        setPotSize(potSize);
        if (step == Step.INIT) {
            potSizeInit = getPotSize();
            potSizePreflop = getPotSize();
            potSizeFlop = getPotSize();
            potSizeTurn = getPotSize();
        } else if (step == Step.PREFLOP) {
            potSizePreflop = getPotSize();
            potSizeFlop = getPotSize();
            potSizeTurn = getPotSize();
        } else if (step == Step.FLOP) {
            potSizeFlop = getPotSize();
            potSizeTurn = getPotSize();
        } else if (step == Step.TURN) {
            potSizeTurn = getPotSize();
        }
    }

    public float getHoldUpAmount() {
        return holdUpAmount;
    }

    public void setHoldUpAmount(float holdUpAmount) {
        this.holdUpAmount = holdUpAmount;
    }

    public Amount getSizeLevelOnLastBet() {
        return sizeLevelOnLastBet;
    }

    public void setSizeLevelOnLastBet(Amount largeBetBracket) {
        this.sizeLevelOnLastBet = largeBetBracket;
    }


    public float getRake() {
        return rake;
    }

    /**
     * @param rake to set
     */
    public void setRake(float rake) {
        this.rake = new BigDecimal(rake).setScale(2, RoundingMode.HALF_EVEN).floatValue();
    }

    public Currency getCurrency() {
        return currency;
    }

    /**
     * @param currency to set
     */
    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public int getSessionId() {
        return sessionId;
    }

    /**
     * @param sessionId to set
     */
    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof PokerHand) {
            // Two hands match when they share a positive hand number or a positive id; a hand with
            // both at zero matches nothing, itself included.
            return (getHandNum() > 0 && ((PokerHand) o).getHandNum() == getHandNum()) || (getId() > 0 && ((PokerHand) o).getId() == getId());
        }
        return false;
    }

    public RoomType getRoomType() {
        return roomType;
    }

    /**
     * @param roomType to set
     */
    public void setRoomType(RoomType roomType) {
        this.roomType = roomType;
    }

    /**
     * @return pot size at a step, summation of stakes
     */

    public float getPotSize(int step) {
        float pot = 0;
        for (PokerStep currentStep : getSteps()) {
            if (currentStep.getId() >= step) {
                break;
            }
            for (PokerAction action : currentStep.getActions()) {
                if (action.isAmountable()) {
                    pot += action.getAmount();
                }
            }
        }
        return pot;
    }

    public int getHeroId() {
        return heroId;
    }

    public void setHeroId(int heroId) {
        this.heroId = heroId;
    }

    public GameVariant getGameVariant() {
        return gameVariant;
    }

    public void setGameVariant(GameVariant gameVariant) {
        this.gameVariant = gameVariant;
    }

    /**
     * A positive replayer seat count takes precedence over the imported one.
     */
    public int getNbSeats() {
        if (nbSeatsForReplayer > 0) {
            return nbSeatsForReplayer;
        }
        return nbSeats;
    }

    /**
     * Highest occupied seat number; IGAMING rooms with 6 or more are raised to 10, so a top seat
     * of 7 gives 10 while 5 stays 5.
     */
    public int guessNbSeats() {
        int nb = 0;
        for (PokerPlayer player : getPlayers()) {
            if (player.getSeat() > nb) {
                nb = player.getSeat();
            }
        }
        if (nb >= 6 && getRoomType() == RoomType.IGAMING) {
            nb = 10;
        }
        return nb;
    }

    public int getRealNbSeats() {
        return nbSeats;
    }

    public void setNbSeats(int seats) {
        this.nbSeats = seats;
    }

    public int getNbSeatsForReplayer() {
        return nbSeatsForReplayer;
    }

    public void setNbSeatsForReplayer(int nbSeatsForReplayer) {
        this.nbSeatsForReplayer = nbSeatsForReplayer;
    }

    /**
     * Two seats give heads-up, any other count up to 6 short-handed, anything more full ring;
     * getRealGameFormat applies the same rule to the players seated.
     */
    public GameFormat getGameFormat() {
        int seats = getNbSeats();

        if (seats == 2) {
            return GameFormat.HEADS_UP;
        } else if (seats <= 6) {
            return GameFormat.SHORT_HANDED;
        }
        return GameFormat.FULL_RING;
    }

    public GameFormat getRealGameFormat() {
        int seatsOccuped = getNbPlayers();

        if (seatsOccuped == 2) {
            return GameFormat.HEADS_UP;
        } else if (seatsOccuped <= 6) {
            return GameFormat.SHORT_HANDED;
        }
        return GameFormat.FULL_RING;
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

    public void setSessionType(int tourneyType) {
        this.sessionType = tourneyType;
    }

    /**
     * The seat's rake share in proportion to its investment over the pot without the holdup,
     * rounded to three decimals. Example: rake 1, pot 20, investment 5 gives 0.25.
     */
    public Float getRakeOfSeat(int seat) {
        if (getRake() > 0 && getPotSize() > 0 && getHandSeat(seat).getInvested() > 0) {
            float partOfPot = getHandSeat(seat).getInvested() / (getPotSize() - getHoldUpAmount());
            return new BigDecimal(getRake() * partOfPot).setScale(3, RoundingMode.HALF_EVEN).floatValue();
        }
        return 0f;
    }

    /**
     * True as soon as a flop, turn or river step has no fold, raise, call or check; a lone bet
     * does not count as play.
     */
    public boolean isShowDownBeforeRiver() {
        for (PokerStep step : getSteps()) {
            if (step.getStep() == Step.FLOP || step.getStep() == Step.TURN || step.getStep() == Step.RIVER) {
                boolean somebodyPlayTheStreet = false;
                for (PokerAction action : step.getActions()) {
                    if (action.getEventType() == HandEventType.FOLD || action.getEventType() == HandEventType.RAISE || action.getEventType() == HandEventType.CALL || action.getEventType() == HandEventType.CHECK) {
                        somebodyPlayTheStreet = true;
                    }
                }
                if (!somebodyPlayTheStreet) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Seats not folded and holding at least two cards.
     */
    public List<Integer> getSeatsAtShowdown() {
        List<Integer> seatsAtShowdown = new ArrayList<Integer>();
        for (PokerPlayer player : getPlayers()) {
            if (!player.isFolded() && (player.getCards().size() > 1)) {
                seatsAtShowdown.add(player.getSeat());
            }
        }
        return seatsAtShowdown;
    }

    /**
     * Walks PREFLOP through RIVER steps and returns the last street with a fold, raise, call or
     * check before the first street without one. RIVER is returned when every street had play or
     * none exist, and INIT when preflop itself had none.
     */
    public Step getStepIdOfShowdown() {
        Step step = Step.INIT;
        for (PokerStep _step : getSteps()) {
            if (_step.getStep() == Step.PREFLOP || _step.getStep() == Step.FLOP || _step.getStep() == Step.TURN || _step.getStep() == Step.RIVER) {
                boolean somebodyPlayTheStreet = false;
                for (PokerAction action : _step.getActions()) {
                    if (action.getEventType() == HandEventType.FOLD || action.getEventType() == HandEventType.RAISE || action.getEventType() == HandEventType.CALL || action.getEventType() == HandEventType.CHECK) {
                        somebodyPlayTheStreet = true;
                        step = _step.getStep();
                        break;
                    }
                }
                if (!somebodyPlayTheStreet) {
                    return step;
                }
            }
        }
        return Step.RIVER;
    }

    /**
     * The last played street before the first unplayed one, or null when the first street step had
     * no play or there are no streets.
     */
    public PokerStep stepAtShowDownBeforeRiver() {
        PokerStep stepWithAction = null;
        for (PokerStep step : getSteps()) {
            if (step.getStep() == Step.PREFLOP || step.getStep() == Step.FLOP || step.getStep() == Step.TURN || step.getStep() == Step.RIVER) {
                boolean somebodyPlayTheStreet = false;
                for (PokerAction action : step.getActions()) {
                    if (action.getEventType() == HandEventType.FOLD || action.getEventType() == HandEventType.RAISE || action.getEventType() == HandEventType.CALL || action.getEventType() == HandEventType.CHECK) {
                        stepWithAction = step;
                        somebodyPlayTheStreet = true;
                    }
                }
                if (!somebodyPlayTheStreet) {
                    return stepWithAction;
                }
            }
        }
        return stepWithAction;
    }

    /**
     * @return true when the percentages of the streets are compiled
     */
    public boolean isCompiled() {
        return this.compiled;
    }

    public void setCompiled(boolean compiled) {
        this.compiled = compiled;
    }

    /**
     * Compiles the percentages of the seats at showdown for each street, one thread per street
     */
    public void compilePercentsStreet() {
        // compiled is set before the work, so later calls return at once even if this one fails.
        try {
            if (!isCompiled()) {
                setCompiled(true);
                List<Integer> seatsAtShowdown = getSeatsAtShowdown();
                if (seatsAtShowdown.size() > 0) {
                    List<Thread> threads = new ArrayList<Thread>();
                    for (int step = Step.PREFLOP.getId(); step <= Step.RIVER.getId(); step++) {
                        final int currentStep = step;
                        Thread thread = new Thread(getClass().getName()) {
                            public void run() {
                                int nbCards = 0;
                                final Step step = Step.get(currentStep);
                                switch (step) {
                                    case PREFLOP:
                                        break;
                                    case FLOP:
                                        nbCards = 3;
                                        break;
                                    case TURN:
                                        nbCards = 4;
                                        break;
                                    default:
                                        nbCards = 5;
                                        break;
                                }
                                // Flop needs 3 real board cards, turn 4, river 5 and preflop none,
                                // so streets never dealt are skipped. Seats without all their
                                // cards are left out of the equity input.
                                if (nbCards <= getRealCards().size()) {
                                    final HashMap<Integer, List<PokerCard>> seatsCards = new HashMap<Integer, List<PokerCard>>();
                                    for (int seat : seatsAtShowdown) {
                                        PokerPlayer potPlayer = getPlayer(seat);
                                        if (potPlayer.hasAllCards(getGameVariant())) {
                                            seatsCards.put(seat, potPlayer.getCards());
                                        }
                                    }
                                    final HashMap<Integer, Float> seatsPourcentsCurrentStreet = getPercentages(step, seatsCards);
                                    for (int seat : seatsPourcentsCurrentStreet.keySet()) {
                                        getHandSeat(seat).getStreetPercentages().put(Step.get(currentStep), seatsPourcentsCurrentStreet.get(seat));
                                    }
                                }
                            }
                        };
                        threads.add(thread);
                        thread.start();
                    }
                    for (Thread thread : threads) {
                        // The caller waits for every street thread, so the HandSeat values are
                        // filled in before return; an interruption is caught below and only
                        // logged.
                        thread.join();
                    }
                }
            }
        } catch (Exception e) {
            SelnolinUtils.error("ERROR ON COMPILING PERCENTAGES, hand num=" + getHandNum(), e);
        }
    }

    /**
     * Hold'em uses PourcentageHoldem with no board and EquityCalculator once cards are out; every
     * other game type uses PourcentageOmaha.
     */
    private HashMap<Integer, Float> getPercentages(final Step step, final HashMap<Integer, List<PokerCard>> seatsCards) {
        List<PokerCard> boardCards = getCards(step);
        final HashMap<Integer, Float> seatsPourcentsCurrentStreet;
        if (gameVariant.getGameType() == GameType.HOLDEM) {
            if (boardCards.size() == 0) {
                seatsPourcentsCurrentStreet = PourcentageHoldem.getPourcent(boardCards, seatsCards);
            } else {
                seatsPourcentsCurrentStreet = EquityCalculator.getPourcent(boardCards, seatsCards);
            }
        } else {
            seatsPourcentsCurrentStreet = PourcentageOmaha.getPourcent(boardCards, seatsCards);
        }
        return seatsPourcentsCurrentStreet;
    }

    /**
     * One computation for each distinct street where a pot seat reached showdown, each using all
     * the given cards; a seat keeps only the value from its own showdown street.
     */
    private HashMap<Integer, Float> getPercentages(HandPot handPot, final HashMap<Integer, List<PokerCard>> seatsCards) {
        List<Step> stepsToCalculate = new ArrayList<Step>();
        for (int seat : handPot.getSeatsAtShowdown()) {
            if (!stepsToCalculate.contains(getPlayer(seat).getAtShowDownStep())) {
                stepsToCalculate.add(getPlayer(seat).getAtShowDownStep());
            }
        }
        final HashMap<Integer, Float> allSeatsPourcentsCurrentStreet = new HashMap<Integer, Float>();
        for (Step step : stepsToCalculate) {
            List<PokerCard> boardCards = getCards(step);
            HashMap<Integer, Float> seatsPourcentsCurrentStreet = null;
            if (gameVariant.getGameType() == GameType.HOLDEM) {
                if (boardCards.size() == 0) {
                    seatsPourcentsCurrentStreet = PourcentageHoldem.getPourcent(boardCards, seatsCards);
                } else {
                    seatsPourcentsCurrentStreet = EquityCalculator.getPourcent(boardCards, seatsCards);
                }
            } else {
                seatsPourcentsCurrentStreet = PourcentageOmaha.getPourcent(boardCards, seatsCards);
            }
            for (int seat : handPot.getSeatsAtShowdown()) {
                if (getPlayer(seat).getAtShowDownStep() == step) {
                    if (seatsPourcentsCurrentStreet.containsKey(seat)) {
                        allSeatsPourcentsCurrentStreet.put(seat, seatsPourcentsCurrentStreet.get(seat));
                    }
                }
            }
        }
        return allSeatsPourcentsCurrentStreet;
    }


    /**
     * To use in a step, use the % street of same step
     *
     * @return return pourcentage of displayed player with value in compiled mode
     */
    public float getPourcentsPlayer(int seat, Step step) {
        if (!isCompiled()) {
            compilePercentsStreet();
        }
        if (step == Step.SUMMARY) {
            step = getStepIdOfShowdown();
        }
        return getHandSeat(seat).getStreetPercentages().get(step);
    }


    /**
     * An expected value of -1 means none was computed, so the given net is returned instead.
     */
    public float getChipsWonWithExpectedValue(PokerPlayer player, float net) {

        if (getHandSeat(player.getSeat()).getExpectedValue() != -1) {
            return getHandSeat(player.getSeat()).getExpectedValue();
        }
        return net;
    }


    public boolean hasExpectedValues() {
        for (HandSeat seat : handSeats) {
            if (seat.getExpectedValue() != -1) {
                return true;
            }
        }
        return false;
    }


    /**
     * Get percentage of player in his hand (if showdown)
     */
    public float getPercentsPlayer(int seat) {
        float percent = -1;
        PokerPlayer playerOfHand = getPlayer(seat);
        if (playerOfHand != null) {
            if (playerOfHand.isAtShowDown() && (playerOfHand.getHandResult().getId() <= HandFinalResult.PREFLOP_LOOSE_SHOWDOWN.getId())) {
                percent = getPourcentsPlayer(playerOfHand.getSeat(), Step.PREFLOP);
            } else if (playerOfHand.isAtShowDown() && (playerOfHand.getHandResult().getId() <= HandFinalResult.FLOP_LOOSE_SHOWDOWN.getId())) {
                percent = getPourcentsPlayer(playerOfHand.getSeat(), Step.FLOP);
            } else if (playerOfHand.isAtShowDown() && (playerOfHand.getHandResult().getId() <= HandFinalResult.TURN_LOOSE_SHOWDOWN.getId())) {
                percent = getPourcentsPlayer(playerOfHand.getSeat(), Step.TURN);
            } else if (playerOfHand.isAtShowDown() && (playerOfHand.getHandResult().getId() <= HandFinalResult.RIVER_LOOSE_SHOWDOWN.getId())) {
                percent = getPourcentsPlayer(playerOfHand.getSeat(), Step.RIVER);
            }
        }
        return percent;
    }

    public long getHandNumMTT() {
        return handNumMTT;
    }

    public void setHandNumMTT(long handNumMTT) {
        this.handNumMTT = handNumMTT;
    }

    public int getLevelRaw() {
        return levelRaw;
    }

    public void setLevelRaw(int level) {
        this.levelRaw = level;
    }

    public boolean isLevelSupport() {
        return levelSupport;
    }

    public void setLevelSupport(boolean levelSupport) {
        this.levelSupport = levelSupport;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public GameSpecialty getGameSpecialty() {
        return specialType;
    }

    public void setGameSpecialty(GameSpecialty specialty) {
        this.specialType = specialty;
    }

    public GameStructure getGameStructure() {
        return gameStructure;
    }

    public void setGameStructure(GameStructure gameStructure) {
        this.gameStructure = gameStructure;
    }

    /**
     * The game header, one line of hand data, then each step's text in list order.
     */
    @Override
    public String getText() {
        String header = game.getHeader();
        header += "Hand " + getHandNum() + ", " + getTable() + ", " + getSmallBlind() + "/" + getBigBlindOfHand() + " " + getCurrency() + getStartDate();
        for (PokerStep stepCurrent : steps) {
            header += stepCurrent.getText();
        }
        return header;
    }


    public boolean isOnlySummary() {
        return onlySummary;
    }

    public void setOnlySummary(boolean onlySummary) {
        this.onlySummary = onlySummary;
    }

    private boolean anotherGame = false;

    public boolean isAnotherGame() {
        return anotherGame;
    }

    public void setAnotherGame(boolean anotherGame) {
        this.anotherGame = anotherGame;
    }

    private boolean newHero = false;

    public boolean isNewHero() {
        return newHero;
    }

    public void setNewHero(boolean newHero) {
        this.newHero = newHero;
    }

    /**
     * Single-letter record keys; all but S are matched by the bare letter, and S is matched with
     * its separator so the SelnolinHand header, which also starts with S, is not taken as a step.
     */
    static private final String KEY_STEP = "S";
    static private final String KEY_STEP_SEP = KEY_STEP + separatorLog;
    static private final String KEY_NAME = "N";
    static private final String KEY_NAME_SEP = KEY_NAME + separatorLog;
    static private final String KEY_PLAYER = "J";
    static private final String KEY_PLAYER_SEP = KEY_PLAYER + separatorLog;
    static private final String KEY_BLIND = "B";
    static private final String KEY_BLIND_SEP = KEY_BLIND + separatorLog;
    static private final String KEY_WINNER = "W";
    static private final String KEY_WINNER_SEP = KEY_WINNER + separatorLog;
    static private final String KEY_DEALER = "D";
    static private final String KEY_DEALER_SEP = KEY_DEALER + separatorLog;
    static private final String KEY_ACTION = "A";
    static private final String KEY_HOLDUP = "H";
    static private final String KEY_HOLDUP_SEP = KEY_HOLDUP + separatorLog;

    /**
     * Fold actions on the four streets record the street on the action's player and on the equal
     * player found in the list, which may be a different instance.
     */
    private void setFoldedPlayers() {
        for (PokerStep step : getSteps()) {
            for (PokerAction actionStep : step.getActions()) {
                // Updating folded player and seat
                if (actionStep.getEventType() == HandEventType.FOLD && (step.getStep() == Step.PREFLOP || step.getStep() == Step.FLOP || step.getStep() == Step.TURN || step.getStep() == Step.RIVER)) {
                    actionStep.getPlayer().setFolded(step.getStep());
                    getPlayer(actionStep.getPlayer()).setFolded(step.getStep());
                }
            }
        }
    }

    /**
     * An unmatched amount is rounded. For rooms that do not already remove it from winnings, it is
     * taken out of the owner's collected amount, and PARTYGAMING puts it back when more than one
     * seat reaches showdown. It is then recorded as an UNCALLED_BET action on the last played
     * street, or on the last step. A missing owner stops everything.
     */
    private void checkUncalledBet() {
        if (getFinallyUnCalledBet() > 0) {
            PokerPlayer player = getPlayer(seatUncalledBet);
            if (LOG_ACTIONS) {
                System.err.println(
                        "getFinallyUnCalledBet of " + getFinallyUnCalledBet() + " " +
                                "for " + player + ", hand " + getHandNum());
            }
            if (player == null) {
                return;
            }
            finallyUnCalledBet = (SelnolinUtils.get2Float(getFinallyUnCalledBet()));
            PokerAction action;
            if (!getGame().getRoomType().isUncalledBetRemovedFromWin()) {
                if (LOG_ACTIONS) {
                    System.err.println("getFinallyUnCalledBet of " + getFinallyUnCalledBet() + " removed for " + player + ", hand " + getHandNum());
                }
                addSeatCollect(seatUncalledBet, -getFinallyUnCalledBet());
                if (
                        getGame().getRoomType() == RoomType.PARTYGAMING
                                && getSeatsAtShowdown().size() > 1) {
                    if (LOG_ACTIONS) {
                        System.err.println("getFinallyUnCalledBet of " + getFinallyUnCalledBet() + " reinstated for " + player + ", hand " + getHandNum());
                    }
                    addSeatCollect(seatUncalledBet, getFinallyUnCalledBet());
                }
            }
            action = new PokerAction(player, HandEventType.UNCALLED_BET, getFinallyUnCalledBet(), getLastStep().getStep());
            // the uncalled bet goes to the last street where somebody played, otherwise to the last step
            PokerStep stepShowdown = stepAtShowDownBeforeRiver();
            if (stepShowdown != null) {
                stepShowdown.addPokerAction(action);
            } else {
                getLastStep().addPokerAction(action);
            }

        }
    }

    public int getSeatUncalledBet() {
        return seatUncalledBet;
    }

    public void setSeatUncalledBet(int seatUncalledBet) {
        this.seatUncalledBet = seatUncalledBet;
        try {
            throw new Exception("setSeatUncalledBet " + seatUncalledBet);
        } catch (Exception e) {
        }
    }

    /**
     * The body runs only while no pots exist, so a second call does nothing. Folds are applied
     * first, then the uncalled bet is settled for fresh imports of rooms that do not handle it,
     * then rake and pot are adjusted, winners picked and pots built.
     */
    public void finaliseHand(boolean fromBD, boolean calculateEV) {
        setFoldedPlayers();
        if (this.handPots.size() == 0) {
            if (!fromBD && !getGame().getRoomType().isUncalledBetManaged()) {
                checkUncalledBet();
            }
            // For PARTYGAMING and NETWORK_888 with session type 2, rake is derived as pot minus
            // total collected.
            if ((getGame().getRoomType() == RoomType.PARTYGAMING
                    || getGame().getRoomType() == RoomType.NETWORK_888)
                    && getGame().getSessionType() == 2) {
                BigDecimal value = new BigDecimal(getPotSize() - getTotalCollect()).setScale(2, RoundingMode.HALF_EVEN);
                float rake = value.floatValue();
                setRake(rake);
            }
            // With session type 2, every room except WINAMAX takes the rake out of the pot.
            if ((getGame().getRoomType() != RoomType.WINAMAX) &&
                    getGame().getSessionType() == 2) {
                setPotSize(getPotSize() - getRake());
            }

            // A negative pot after that clears the rake and is reported through the room
            // importer's error logger, or to stderr without one.
            if (getPotSize() < 0) {
                setRake(0);
                if (getGame().getRoomImport() != null) {
                    try {
                        getGame().getRoomImport().loggerErrorParsingHand("Invalid pot size for HAND " + getHandNum()
                                + " fromDB " + fromBD, 31);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    System.err.println("Invalid pot size for HAND " + getHandNum());
                }
            }
            try {
                List<Integer> collectors = new ArrayList<Integer>();
                // Fresh imports turn each seat's positive collected amount into COLLECT and
                // WON_HAND summary actions and mark the seat and player as winners; the player
                // check skips HandSeat entries that getHandSeat created for empty seats.
                if (!fromBD) {
                    try {
                        for (HandSeat handSeat : handSeats) {
                            if (getPlayer(handSeat.getSeat()) != null) {
                                int seat = handSeat.getSeat();
                                float collected = handSeat.getCollected();
                                if (LOG_ACTIONS) {
                                    System.err.println("checking win for " + seat + ", collected:" + collected);
                                }
                                if (LOG_ACTIONS) {
                                    System.err.println("final collected:" + collected);
                                }
                                if (collected > 0) {
                                    collectors.add(seat);
                                    PokerAction action = new PokerAction(getPlayer(seat),
                                            HandEventType.COLLECT,
                                            collected,
                                            Step.SUMMARY
                                    );
                                    stepSummary.addPokerActionSummary(action);
                                    action = new PokerAction(getPlayer(seat), HandEventType.WON_HAND, 0f, Step.SUMMARY);
                                    stepSummary.addPokerActionSummary(action);
                                    getPlayer(seat).setWinnerOfHand(true);
                                    addWinnerSeat(seat);
                                }
                            }
                        }
                    } catch (Exception e) {
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                }


                createHandPot(calculateEV);


                // Lower hand values win: a seat replaces the leader only with a smaller value and
                // joins it on an equal one, both for the current pot and across all pots.
                int bestHandValueAllPot = 99999;
                List<Integer> winnersAllPot = new ArrayList<Integer>();
                List<Integer> wonActionPerformed = new ArrayList<Integer>();
                float totalPotSize = 0;
                for (HandPot handPot : handPots) {
                    float pot = handPot.getPotSize();
                    totalPotSize += pot;
                    if (pot > 0) {

                        List<Integer> winnersCurrentPot = new ArrayList<Integer>();
                        // Hand values decide only when more than one seat collected; with a single
                        // collector, every pot with money goes to that seat.
                        if (collectors.size() > 1) {
                            int bestHandValueCurrentPot = 99999;
                            final List<PokerCard> boardCards = getCards();
                            HandValue boardValue = new HandValue(boardCards);
                            HandValueOmaha omahaValue = getGameVariant().getGameType() == GameType.HOLDEM ? null : new HandValueOmaha(boardCards);
                            for (int seat : handPot.getSeats()) {
                                final PokerPlayer potPlayer = getPlayer(seat);
                                if (!potPlayer.isFolded() && potPlayer.hasAllCards(getGameVariant())) {
                                    final List<PokerCard> cards = potPlayer.getCards();
                                    int currentValue;
                                    if (omahaValue != null) {
                                        omahaValue.resetHandValue(boardCards);
                                        currentValue = omahaValue.addStartingHandPlus(cards);
                                    } else {
                                        boardValue.resetHandValue(boardCards);
                                        currentValue = boardValue.addStartingHandPlus(cards);
                                    }
                                    if (currentValue < bestHandValueCurrentPot) {
                                        bestHandValueCurrentPot = currentValue;
                                        winnersCurrentPot.clear();
                                        winnersCurrentPot.add(seat);
                                    } else if (currentValue == bestHandValueCurrentPot) {
                                        winnersCurrentPot.add(seat);
                                    }
                                    if (currentValue < bestHandValueAllPot) {
                                        bestHandValueAllPot = currentValue;
                                        winnersAllPot.clear();
                                        winnersAllPot.add(seat);
                                    } else if (currentValue == bestHandValueAllPot) {
                                        if (!winnersAllPot.contains(seat)) {
                                            winnersAllPot.add(seat);
                                        }
                                    }
                                }
                            }
                            for (Integer seat : winnersCurrentPot) {
                                if (!wonActionPerformed.contains(seat)) {
                                    PokerAction action = new PokerAction(getPlayer(seat), HandEventType.WON_HAND, 0f, Step.SUMMARY);
                                    stepSummary.addPokerActionSummary(action);
                                    wonActionPerformed.add(seat);
                                }
                            }
                            // When no live seat holds all its cards, the pot goes to the first
                            // winner seat.
                            if (winnersCurrentPot.size() == 0) {
                                winnersCurrentPot.add(getWinnerSeats().get(0));
                            }
                            handPot.setWinners(winnersCurrentPot);
                        } else if (collectors.size() == 1) {
                            handPot.setWinners(collectors);
                        }
                    }
                }
                for (int seat : winnersAllPot) {
                    addWinnerSeat(seat);
                    getPlayer(seat).setWinnerOfHand(true);
                }
                if (calculateEV) {
                    for (HandPot handPot : handPots) {
                        float rakePotPart = 0;
                        // Each pot bears rake in proportion to its size: a pot of 30 out of 100
                        // with rake 2 bears 0.6.
                        if (game.getSessionType() == 2 && getRake() > 0) {
                            rakePotPart = handPot.getPotSize() / totalPotSize;
                            rakePotPart = getRake() * rakePotPart;
                        }
                        for (int seat : handPot.getSeatsPercentages().keySet()) {
                            // EV of a seat in a pot is its equity share of what others put in,
                            // minus the rest of its own stake. Example: pot 100, own stake 50, no
                            // rake, equity 60% gives 0.6 × 50 - 0.4 × 50 = 10.
                            Float part = handPot.getSeatsPercentages().get(seat) / 100f;
                            Float newExpectedValue = part * (handPot.getPotSize() - (rakePotPart + handPot.getSeatInvestment(seat)));
                            newExpectedValue = newExpectedValue - ((1 - part) * handPot.getSeatInvestment(seat));
                            getHandSeat(seat).addExpectedValue(newExpectedValue);
                        }
                    }
                    // The holdup is shared by the equity of each seat at its showdown street.
                    if (getHoldUpAmount() > 0) {
                        HashMap<Step, HandPot> holdupPots = getHoldUpPercentages();
                        for (HandPot handPot : holdupPots.values()) {
                            for (int seat : handPot.getSeatsPercentages().keySet()) {
                                Float part = handPot.getSeatsPercentages().get(seat) / 100f;
                                Float newExpectedValue = part * getHoldUpAmount();
                                getHandSeat(seat).addExpectedValue(newExpectedValue);
                            }
                        }
                    }
                    // compile pourcentages of players
                    for (HandSeat seat : handSeats) {
                        // Players receive their equity only when getPercentsPlayer finds one; -1
                        // means none.
                        if (getPercentsPlayer(seat.getSeat()) != -1) {
                            getPlayer(seat.getSeat()).setPercentage(getPercentsPlayer(seat.getSeat()));
                        }
                    }
                }
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Sorts a copy of the players by total bet, smallest first, records each seat's total as
     * invested, then splits the money into pots.
     */
    private void createHandPot(boolean calculateEV) {
        List<PokerPlayer> tempPlayers = getPlayersTemp();
        Collections.sort(tempPlayers, new Comparator<PokerPlayer>() {
            @Override
            public int compare(PokerPlayer o1, PokerPlayer o2) {
                return Float.valueOf(o1.getTotalBet()).compareTo(o2.getTotalBet());
            }
        });
        for (PokerPlayer currentPlayer : getPlayers()) {
            getHandSeat(currentPlayer.getSeat()).setInvested(currentPlayer.getTotalBet());
        }
        createHandPot(tempPlayers, calculateEV);
    }

    /**
     * Rebuilds the pots with equities from scratch: pots and the equity cache are cleared, and
     * each player's temporary total bet is set to -1 before createHandPot runs. Each pot is then
     * won by its only unfolded seat, or by the best value among unfolded seats holding all their
     * cards, so a pot can end with no winner.
     */
    public void createHandPotsWithEquities() {
        handPots.clear();
        potEquities.clear();
        for (PokerPlayer player : getPlayers()) {
            player.setTotalBetTemp(-1f);
        }
        createHandPot(true);
        final List<PokerCard> boardCards = getCards();
        HandValue boardValue = new HandValue(boardCards);
        HandValueOmaha omahaValue = getGameVariant().getGameType() == GameType.HOLDEM ? null : new HandValueOmaha(boardCards);
        for (HandPot handPot : handPots) {
            List<Integer> inPot = new ArrayList<Integer>();
            for (int seat : handPot.getSeats()) {
                if (!getPlayer(seat).isFolded()) inPot.add(seat);
            }
            List<Integer> winners = new ArrayList<Integer>();
            if (inPot.size() == 1) {
                winners.add(inPot.get(0));
            } else {
                int bestValue = 99999;
                for (int seat : inPot) {
                    final PokerPlayer potPlayer = getPlayer(seat);
                    if (potPlayer.hasAllCards(getGameVariant())) {
                        final int value;
                        if (omahaValue != null) {
                            omahaValue.resetHandValue(boardCards);
                            value = omahaValue.addStartingHandPlus(potPlayer.getCards());
                        } else {
                            boardValue.resetHandValue(boardCards);
                            value = boardValue.addStartingHandPlus(potPlayer.getCards());
                        }
                        if (value < bestValue) {
                            bestValue = value;
                            winners.clear();
                            winners.add(seat);
                        } else if (value == bestValue) {
                            winners.add(seat);
                        }
                    }
                }
            }
            handPot.setWinners(winners);
        }
    }

    /**
     * Players come sorted by remaining bet. Folded players before the first live player add their
     * whole remainder; the first live player sets the level, and every later player adds that
     * level and keeps the rest for the next pot. Example: A 10 all-in, B 30, C 30 gives a main pot
     * of 30 (10 from each), then the recursion on B and C gives a side pot of 40.
     */
    private void createHandPot(List<PokerPlayer> players, boolean calculateEV) {
        float potSize = 0;
        HandPot pot = new HandPot(handPots.size() + 1);
        int index = 0;
        for (PokerPlayer player : players) {
            potSize += player.getTotalBetTemp();
            pot.addSeatInvestment(player.getSeat(), player.getTotalBetTemp());
            if (player.isFolded()) {
                index++;
            } else {
                pot.addSeat(player.getSeat());
                pot.addSeatsAtShowdown(player.getSeat());
                pot.setStep(player.getAtShowDownStep());
                int subList = 0;
                for (int index2 = index + 1; index2 < players.size(); index2++) {
                    final PokerPlayer player2 = players.get(index2);
                    potSize += player.getTotalBetTemp();
                    pot.addSeat(player2.getSeat());
                    pot.addSeatInvestment(player2.getSeat(), player.getTotalBetTemp());
                    if (!player2.isFolded()) {
                        pot.addSeatsAtShowdown(player2.getSeat());
                    }
                    // Later players whose remainder equals the level are counted, because they
                    // drop to zero and are skipped when the next pot starts.
                    if (player2.getTotalBetTemp() == player.getTotalBetTemp()) {
                        subList++;
                    }
                    player2.setTotalBetTemp(player2.getTotalBetTemp() - player.getTotalBetTemp());
                }
                pot.setPotSize(potSize);
                pot.setTotalPotSize(potSize);
                if (handPots.size() > 0) {
                    // totalPotSize is cumulative, adding every earlier pot's size to this one.
                    pot.addTotalPotSize(handPots.get(handPots.size() - 1).getTotalPotSize());
                }
                if (calculateEV) calculateHandPotPercentages(pot);
                handPots.add(pot);
                // The recursion continues only while more than one player remains beyond this
                // player and those tied with them.
                if (players.size() - (index + 1 + subList) > 1) {
                    createHandPot(players.subList(index + 1 + subList, players.size()), calculateEV);
                }
                break;
            }
        }
    }

    /**
     * Equities of the pot's showdown seats whose players hold all their cards, copied into the
     * pot.
     */
    private void calculateHandPotPercentages(HandPot handPot) {
        final HashMap<Integer, List<PokerCard>> seatsCards = new HashMap<Integer, List<PokerCard>>();
        for (int seat : handPot.getSeatsAtShowdown()) {
            PokerPlayer potPlayer = getPlayer(seat);
            if (potPlayer.hasAllCards(getGameVariant())) {
                seatsCards.put(seat, potPlayer.getCards());
            }
        }
        final HashMap<Integer, Float> percentages = getPercentages(handPot, seatsCards);
        for (int seat : percentages.keySet()) {
            handPot.getSeatsPercentages().put(seat, percentages.get(seat));
        }
    }


    /**
     * Groups unfolded players by the street where they reached showdown, one pot per street, and
     * gives each pot equities computed with every such player's cards.
     */
    private HashMap<Step, HandPot> getHoldUpPercentages() {
        HashMap<Step, HandPot> holdupPots = new HashMap<Step, HandPot>();
        for (PokerPlayer player : getPlayers()) {
            if (!player.isFolded()) {
                final Step step = player.getAtShowDownStep();
                if (step != Step.NONE) {
                    HandPot pot = holdupPots.get(step);
                    if (pot == null) {
                        pot = new HandPot(holdupPots.size() + 1);
                        pot.setStep(step);
                        holdupPots.put(step, pot);
                    }
                    pot.addSeat(player.getSeat());
                    pot.addSeatsAtShowdown(player.getSeat());
                }
            }
        }
        final HashMap<Integer, List<PokerCard>> seatsCards = new HashMap<Integer, List<PokerCard>>();
        for (PokerPlayer player : getPlayers()) {
            if (!player.isFolded() && player.getAtShowDownStep() != Step.NONE) {
                if (player.hasAllCards(getGameVariant())) {
                    seatsCards.put(player.getSeat(), player.getCards());
                }
            }
        }
        for (HandPot handPot : holdupPots.values()) {
            final HashMap<Integer, Float> percentages = getPercentages(handPot, seatsCards);
            for (int seat : percentages.keySet()) {
                handPot.getSeatsPercentages().put(seat, percentages.get(seat));
            }
        }
        return holdupPots;
    }

    /**
     * The rounded bet becomes the seat's street bet and the new lastBet, and all of it stays
     * uncalled, owned by this seat, until a call matches it.
     */
    public void finaliseBet(int seat, float bet) {
        bet = SelnolinUtils.get2Float(bet);
        getHandSeat(seat).setBets(bet);
        setLastBet(bet);
        setFinallyUnCalledBet(bet, "finaliseBet");
        setSeatUncalledBet(seat);
    }

    /**
     * Adds the call to the seat's street total and compares it with lastBet. Example with lastBet
     * 10 uncalled by the bettor: a total of 4 leaves 6 uncalled if that is smaller than what is
     * recorded, a total of 10 clears it, and a total above 10 makes the caller owner of the excess
     * and raises lastBet.
     */
    public void finaliseCall(int seat, float amount) {
        amount = SelnolinUtils.get2Float(amount);
        getHandSeat(seat).addBets(amount);
        float amountTotal = SelnolinUtils.get2Float(getHandSeat(seat).getBets());
        if (amountTotal < getLastBet()) {
            float currentUncallebBet = getLastBet() - amountTotal;
            if (currentUncallebBet < getFinallyUnCalledBet()) {
                setFinallyUnCalledBet(currentUncallebBet, "finaliseCall1");
            }
        } else if (getLastBet() == amountTotal) {
            setFinallyUnCalledBet(0, "finaliseCall2");
            setSeatUncalledBet(0);
        } else {
            setFinallyUnCalledBet((amountTotal - getLastBet()), "finaliseCall2");
            setSeatUncalledBet(seat);
            setLastBet(amountTotal);
        }
    }

    public float getTotalCollect() {
        float total = 0;
        for (HandSeat seat : handSeats) {
            total += seat.getCollected();
        }
        return total;
    }

    /**
     * A seat already holding more than the ante first adds the blind and may lower the uncalled
     * amount, then its street bet is set to the blind. A blind above lastBet becomes lastBet, with
     * the difference uncalled by this seat. For the big blind, a small blind that bet at least as
     * much owns the difference instead. Example: SB 1 then BB 2 leaves lastBet 2 and 1 uncalled by
     * the big blind.
     */
    public void finaliseBlinds(int seat, float blind, boolean bigBlind) {
        blind = SelnolinUtils.get2Float(blind);
        if (getHandSeat(seat).getBets() > getAnte()) {
            final float amountEverBet = getAmountEverBet(seat);
            getHandSeat(seat).addBets(blind);
            if (getFinallyUnCalledBet() == (getLastBet() - amountEverBet)) {
                setFinallyUnCalledBet(getFinallyUnCalledBet() - blind, "finaliseBlinds");
            }
        }
        getHandSeat(seat).setBets(blind);
        final float previousBet = getLastBet();
        if (blind > getLastBet()) {
            setLastBet(blind);
            setFinallyUnCalledBet((getLastBet() - previousBet), "finaliseRaise");
            setSeatUncalledBet(seat);
            getHandSeat(seat).setBets(getLastBet());
        }
        if (bigBlind || getPlayer(seat).isBigBlind()) {
            for (PokerPlayer p : getPlayers()) {
                if (p.isSmallBlind() && p.getSeat() != seat) {
                    if (getHandSeat(p.getSeat()).getBets() >= getHandSeat(seat).getBets()) {
                        setSeatUncalledBet(p.getSeat());
                        setFinallyUnCalledBet(getHandSeat(p.getSeat()).getBets() - getHandSeat(seat).getBets(), "finaliseBlinds");
                        break;
                    }
                }
            }
        }
    }


    /**
     * The amount is the raise-to total: it becomes lastBet and the seat's street bet, and the jump
     * over the previous lastBet is uncalled by this seat. The return value is the new money only:
     * raising to 6 over 2 already posted gives 4 uncalled and returns 4.
     */
    public float finaliseRaise(int seat, float amount) {
        amount = SelnolinUtils.get2Float(amount);
        final float previousBet = getLastBet();
        setLastBet(amount);
        if (getAmountEverBet(seat) > 0) {
            final float amountEverBet = getAmountEverBet(seat);
            amount -= amountEverBet;
        }
        setFinallyUnCalledBet(getLastBet() - previousBet, "finaliseRaise");
        setSeatUncalledBet(seat);
        getHandSeat(seat).setBets(getLastBet());
        return amount;
    }

    public void resetPseudosBet() {
        for (HandSeat seat : handSeats) {
            seat.setBets(0);
        }
    }

    public float getLastBet() {
        return lastBet;
    }

    public void setLastBet(float lastBet) {
        this.lastBet = lastBet;
    }

    public float getLastBetForSizing() {
        return this.lastBetForSizing;
    }

    public void setLastBetForSizing(float lastBetForSizing) {
        this.lastBetForSizing = lastBetForSizing;
    }

    /**
     * The seat's street bet so far; an unknown seat gets a new HandSeat and reads as its initial
     * bets.
     */
    public float getAmountEverBet(int seat) {
        return getHandSeat(seat).getBets();
    }

    private static String KEY_BOARD = "T";

    /**
     * Writes the compact log in the order the constructor needs: header, N, one J per player, B,
     * an H for session type 2 with a holdup, D for the hero, INIT, then PREFLOP through SUMMARY
     * with the showdown step right after the street where showdown happened, the board T and the
     * winner W. The result replaces log.
     */
    public void makeOptimLog() {
        String logOptim = SELNOLIN_HAND_STR + separatorLog + getHandNum() + separatorLog + getGame().getRoomType()
                + separatorLog + getGame().getSessionType()
                + separatorLog + getNbPlayers()
                + separatorLog + nbSeats
                + separatorLog
                + "\n";
        logOptim += KEY_NAME + separatorLog + getGame().getRealName().replace(separatorLog, "") + separatorLog + getGame().getBuyInWithRake() + separatorLog + getGame().getCurrency() + separatorLog + startDate + "\n";
        for (PokerPlayer player : getPlayers()) {
            // A bounty is written for every player, so J lines have six fields without cards and
            // eight with them, the two counts the constructor tells apart.
            logOptim += KEY_PLAYER + separatorLog + player.getSeat() + separatorLog + player.getPseudo() + separatorLog + player.getStartingChips() + separatorLog + getPlayerPosition(player.getSeat());
            if (player.getCards().size() > 1) {
                if (gameVariant.getGameType() == GameType.HOLDEM) {
                    logOptim += separatorLog + player.getCardNum(1) + separatorLog + player.getCardNum(2);
                } else {
                    logOptim += separatorLog + player.getCardOmahaNum(1) + separatorLog + player.getCardOmahaNum(2);
                }
            }
            logOptim += separatorLog + player.getBounty();
            logOptim += "\n";
        }
        if (getGame().getSessionType() == 2) {
            // With session type 2 the blinds come from the game, not from this hand's fields.
            logOptim += KEY_BLIND + separatorLog + buttonSeat + separatorLog + getGame().getSbCashGame() + separatorLog + getGame().getBbCashGame() + separatorLog + ante + "\n";
            if (getHoldUpAmount() > 0) {
                logOptim += KEY_HOLDUP + separatorLog + getHoldUpAmount() + "\n";
            }
        } else {
            logOptim += KEY_BLIND + separatorLog + buttonSeat + separatorLog + smallBlind + separatorLog + bigBlind + separatorLog + ante + "\n";
        }
        if (hero != null) {
            if (gameVariant.getGameType() == GameType.HOLDEM) {
                logOptim += KEY_DEALER + separatorLog + hero.getPseudo() + separatorLog + hero.getCardNum(1) + separatorLog + hero.getCardNum(2) + "\n";
            } else {
                logOptim += KEY_DEALER + separatorLog + hero.getPseudo() + separatorLog + hero.getCardOmahaNum(1) + separatorLog + hero.getCardOmahaNum(2) + "\n";
            }
        }
        // Keyed by step kind, so a later step of the same kind replaces an earlier one; the
        // showdown step is kept apart so it can follow its street.
        final Hashtable<Step, PokerStep> idSteps = new Hashtable<Step, PokerStep>();
        int currentId = 0;
        PokerStep showdown = null;
        for (final PokerStep step : getSteps()) {
            if (step.getStep() != Step.SHOWDOWN) {
                idSteps.put(step.getStep(), step);
            } else {
                showdown = step;
            }
            if (currentId > step.getId() && currentId != 6) {
            }
            currentId = step.getId();
        }
        Step stepOfShowdown = getStepIdOfShowdown();
        if (idSteps.get(Step.INIT) != null) {
            logOptim += optimLogOfStep(idSteps.get(Step.INIT));
        }
        for (int i = Step.PREFLOP.getId(); i <= Step.SUMMARY.getId(); i++) {
            Step step = Step.get(i);
            if (idSteps.get(step) != null) {
                logOptim += optimLogOfStep(idSteps.get(step));
                if (idSteps.get(step).getStep() == stepOfShowdown && showdown != null) {
                    logOptim += optimLogOfStep(showdown);
                }
            }
        }
        logOptim += KEY_BOARD;
        for (PokerCard card : getCards()) {
            logOptim += separatorLog + card.getNum();
        }
        logOptim += "\n";
        // Winner seats are joined with '-', the form the constructor splits.
        logOptim += KEY_WINNER + separatorLog + Joiner.on("-").join(getWinnerSeats()) + separatorLog + getPotSize() + separatorLog + getRake() + "\n";
        setLog(logOptim);
    }


    /**
     * An S record, then one A record per action with type, seat, amount and chat text; the
     * constructor reads only type, seat and amount.
     */
    private String optimLogOfStep(PokerStep step) {
        String logOptim = KEY_STEP + separatorLog + step.getId() + "\n";
        for (PokerAction action : step.getActions()) {
            logOptim += KEY_ACTION + separatorLog + action.getEventType() + separatorLog + action.getPlayer().getSeat()
                    + separatorLog + action.getAmount()
                    + separatorLog + action.getTchat()
                    + "\n";
        }
        return logOptim;
    }

    /**
     * Bets and raises set the seat's street bet and lastBet, calls add to it, and blind posts set
     * both. Each other unfolded player then gets an amount to call against the largest street
     * investment. A short stack is capped at its chips and scaled by the reachable share of the
     * pot: pot 100, largest 50, opponent with 20 in and 20 left gives 20 / 0.7 ≈ 28.57.
     */
    private void updateOdds(PokerAction action) {
        HandEventType type = action.getEventType();
        PokerPlayer player = action.getPlayer();
        float amount = action.getAmount();
        if (type == HandEventType.BET) {
            getHandSeat(player.getSeat()).setBets(amount);
            setLastBet(amount);
        } else if (type == HandEventType.RAISE) {
            getHandSeat(player.getSeat()).setBets(amount);
            setLastBet(amount);
        } else if (type == HandEventType.CALL) {
            getHandSeat(player.getSeat()).addBets(amount);
        } else if (type == HandEventType.POSTS_BB || type == HandEventType.POSTS_SB) {
            getHandSeat(player.getSeat()).setBets(amount);
            setLastBet(amount);
        }
        if (getLastBet() > 0) {
            float mostInvested = 0;
            for (PokerPlayer opponent : getPlayers()) {
                if (opponent != null) {
                    float invested = opponent.getInvested(action.getStep().getStep());
                    if (invested > mostInvested) {
                        mostInvested = invested;
                    }
                }
            }
            for (PokerPlayer opponent : getPlayers()) {
                if (!opponent.isFolded() && !opponent.equals(player)) {
                    float amountToCall = mostInvested - (opponent.getInvested(action.getStep().getStep()));
                    if (amountToCall > opponent.getChips()) {
                        amountToCall = opponent.getChips();
                        float toBeRemovedFromPot = 0;
                        for (PokerPlayer otherOpponent : getPlayers()) {
                            if (!otherOpponent.equals(opponent)) {
                                final float otherOpponentInvestment = otherOpponent.getInvested(action.getStep().getStep());
                                if (otherOpponentInvestment > amountToCall) {
                                    toBeRemovedFromPot += otherOpponentInvestment - amountToCall;
                                }
                            }
                        }
                        final float accessiblePot = getPotSize() - toBeRemovedFromPot;
                        if (accessiblePot > 0) {
                            final float accessibleRatio = accessiblePot / getPotSize();
                            amountToCall = amountToCall / accessibleRatio;
                        }
                    }
                    action.putAmountsToCall(opponent.getSeat(), amountToCall);
                }
            }
        }
    }

    /**
     * Adds rebuys to the ones already counted for the pseudo.
     */
    public void addRebuysForPseudo(String pseudo, int numberOfRebuys) {
        // Rebuys add up per pseudo: 1 and then 2 give 3.
        if (rebuysByPseudo.containsKey(pseudo)) {
            numberOfRebuys += rebuysByPseudo.get(pseudo);
        }
        rebuysByPseudo.put(pseudo, numberOfRebuys);
    }

    public HashMap<String, Integer> getRebuysByPseudo() {
        return rebuysByPseudo;
    }

    /**
     * A later gain for the same pseudo replaces the earlier one, as do finishing places below.
     */
    public void addRawGainForPseudo(String pseudo, float rawGain) {
        rawGainsByPseudo.put(pseudo, rawGain);
    }

    public HashMap<String, Float> getRawGainsByPseudo() {
        return rawGainsByPseudo;
    }

    public void addFinishForPseudo(String pseudo, int finishnum) {
        finishesByPseudo.put(pseudo, finishnum);
    }

    public HashMap<String, Integer> getFinishesByPseudo() {
        return finishesByPseudo;
    }


    /**
     * Reloads the game through the game service, by tid when positive and otherwise by hand
     * number; the session name follows a loaded game, then the player service fills in this hand's
     * players through a one-element list.
     */
    public void getAllInfosFromDB() {
        if (game != null && game.getTid() > 0) {
            game = SelnolinApplication.getGameService().getGameByTid(game.getTid(), getRoomType(), sessionType);
        } else {
            game = SelnolinApplication.getGameService().getGameByHand(getHandNum(), getRoomType(), sessionType);
        }
        if (game != null) {
            sessionName = game.getName();
        }
        List<PokerHand> listThis = new ArrayList<PokerHand>();
        listThis.add(this);
        SelnolinApplication.getPlayerService().getPlayersOfHand(listThis);

    }

    public boolean isShowdown() {
        return showdown;
    }

    public void setShowdown(boolean showdown) {
        this.showdown = showdown;
    }

    /**
     * Keyed by pseudo, so equal pseudos overwrite. Players at showdown get their street equity,
     * with SUMMARY read as river, SHOWDOWN as the showdown street and any other step as 0; other
     * players get -1. Values are rounded to one decimal.
     */
    public HashMap<String, PercentOfPlayer> getPercents(Step street) {
        HashMap<String, PercentOfPlayer> percents = new HashMap<String, PercentOfPlayer>();
        for (PokerPlayer player : getPlayers()) {
            String pseudo = player.getPseudo();
            if (player.isAtShowDown()) {
                float percentage = -1;
                if (street == Step.PREFLOP) {
                    percentage = getPourcentsPlayer(player.getSeat(), street);
                } else if (street == Step.FLOP) {
                    percentage = getPourcentsPlayer(player.getSeat(), street);
                } else if (street == Step.TURN) {
                    percentage = getPourcentsPlayer(player.getSeat(), street);
                } else if (street == Step.RIVER) {
                    percentage = getPourcentsPlayer(player.getSeat(), street);
                } else if (street == Step.SUMMARY) {
                    percentage = getPourcentsPlayer(player.getSeat(), Step.RIVER);
                } else if (street == Step.SHOWDOWN) {
                    percentage = getPourcentsPlayer(player.getSeat(), getStepIdOfShowdown());
                } else {
                    percentage = 0;
                }
                PercentOfPlayer percent = new PercentOfPlayer(pseudo, SelnolinUtils.get1Float(percentage));
                percents.put(player.getPseudo(), percent);
            } else {
                PercentOfPlayer percent = new PercentOfPlayer(pseudo, SelnolinUtils.get1Float(-1));
                percents.put(player.getPseudo(), percent);
            }
        }
        return percents;
    }

    /**
     * Returns the cached flag without scanning; isSmallBlindNotPosted runs the scan first.
     */
    public boolean isSbNotPost() {
        return sbNotPost;
    }

    public boolean isSmallBlindNotPosted() {
        setIfSBNotPost();
        return sbNotPost;
    }

    /**
     * Copies only the four street snapshots, not the final pot.
     */
    public void setPotSizes(PokerHand previousHand) {
        this.potSizeInit = previousHand.potSizeInit;
        this.potSizePreflop = previousHand.potSizePreflop;
        this.potSizeFlop = previousHand.potSizeFlop;
        this.potSizeTurn = previousHand.potSizeTurn;
    }


    public boolean isEverImported() {
        return everImported;
    }

    public void setEverImported(boolean manualFeeded) {
        this.everImported = manualFeeded;
    }

    public boolean isUpToDateInBase() {
        return upToDateInBase;
    }

    public void setUpToDateInBase(boolean upToDateInBase) {
        this.upToDateInBase = upToDateInBase;
    }

    public boolean isBookmark() {
        return bookmark;
    }

    public void setBookmark(boolean bookmarked) {
        this.bookmark = bookmarked;
    }

    public float getPotSizeForAmount() {
        return potSizeForAmount;
    }


    public void setPotSizeForAmount(float potSizeForAmount) {
        this.potSizeForAmount = potSizeForAmount;
    }


    public int getCategory() {
        return category;
    }


    public void setCategory(int category) {
        this.category = category;
    }


    public float getPotSizeInit() {
        return potSizeInit;
    }

    public float getPotSizePreflop() {
        return potSizePreflop;
    }

    public float getPotSizeFlop() {
        return potSizeFlop;
    }

    public float getPotSizeTurn() {
        return potSizeTurn;
    }

    public boolean isWalk() {
        return walk;
    }

    public void setWalk(boolean walk) {
        this.walk = walk;
    }

    public boolean isCashout() {
        return cashout;
    }

    public void setCashout(boolean cashout) {
        this.cashout = cashout;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Compare hands (with StartDate)
     */
    @Override
    public int compareTo(PokerHand hand2) {
        // Orders by start date alone, so hands with equal dates compare as 0 even when equals says
        // they differ.
        if (this.getStartDate().after(hand2.getStartDate())) return 1;
        else if (hand2.getStartDate().after(this.getStartDate())) return -1;
        else return 0;
    }
}
