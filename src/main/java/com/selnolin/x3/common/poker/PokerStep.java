/*
 * Records the actions of one betting round of a poker hand and turns them into chip, pot and
 * per-player statistics. Actions arrive through four entry methods by kind: blinds and antes
 * (addPokerActionInit), in-round actions (addPokerAction), summary results and showdown. Each of
 * them appends to this step's list, moves chips and pot through the shared PokerHand and stores a
 * pot snapshot on the action. makeStatOfPokerAction is a separate pass that sets position and seat
 * activity, dispatches to the preflop, flop, turn or river routine, and then updates the raise
 * counters, so each routine sees the raise count from before the current action. Bet-sizing state
 * (last bet for sizing, its level, the pot used for ratios) lives on the hand and carries across
 * steps, while raise counters and happened-flags belong to one step.
 */
package com.selnolin.x3.common.poker;

import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance per betting round of a hand; the flags below start false and are only ever set to
 * true by the statistics routines in this class, so they answer whether something occurred earlier
 * in this round.
 */
public class PokerStep extends TableContent implements StatisticVariables, FilterVariables {

    /**
     * Which round this is; it decides which checkStats routine runs and which fold result a FOLD
     * records.
     */
    private PokerVariables.Step step;

    /**
     * Every action added through any of the add methods, in arrival order; getAmountOnTable and
     * isButtonOnlyLimp depend on that order.
     */
    private final List<PokerAction> actions;

    private boolean allInHappened = false;
    /**
     * Holds the position class of the first all-in only; setAllInHappened ignores later positions.
     */
    private StatisticVariables.VsPosition allInPosition = StatisticVariables.VsPosition.NONE;

    private boolean limpHappened = false;
    private boolean limpSBHappened = false;
    private boolean callRaiseHappened = false;

    private boolean betHappened = false;

    /**
     * Counts RAISE events passed to makeStatOfPokerAction in this round; a BET does not increment
     * it, so postflop a bet followed by one raise gives 1.
     */
    private int nbRaises = 0;

    private boolean raiseHappened = false;
    private boolean raiseSBHappened = false;
    private boolean blindsStealHappened = false;
    /**
     * Preflop this is set by each RAISE; postflop each checkStats routine overwrites it with the
     * previous round's value before using it.
     */
    private PokerPlayer lastBetOrRaisePlayer = null;
    /**
     * Size of the latest raise: preflop the raiser's total on the table including blinds, postflop
     * the raw action amount.
     */
    private float lastAmountRaise = 0f;
    /**
     * The raise size before lastAmountRaise, used for the raise-over-raise ratios of 4-bets and
     * 5-bets.
     */
    private float previousAmountRaise = 0f;
    private boolean lastRaiseAllIn = false;

    /**
     * Postflop, the hand's last bet for sizing captured at the first raise of the round; the
     * second raise reuses this same value.
     */
    private float previousBet = 0f;

    /**
     * The owning hand, which supplies the pot, blinds, players, seats and the other steps of the
     * hand.
     */
    private final PokerHand hand;

    public PokerStep(PokerVariables.Step step, PokerHand hand) {
        this.step = step;
        this.hand = hand;
        // A fresh list per step, so actions of different rounds never mix.
        actions = new ArrayList<PokerAction>();
    }

    @Override
    public int getId() {
        // The id comes from the step enum, so it changes whenever setStep or setId replaces the
        // step.
        return step.getId();
    }

    @Override
    public void setId(int step) {
        // Replaces the step by looking the enum up by id; the round-specific routines use the new
        // value from then on.
        this.step = PokerVariables.Step.get(step);
    }

    public PokerVariables.Step getStep() {
        return step;
    }

    public void setStep(PokerVariables.Step step) {
        this.step = step;
    }

    public List<PokerAction> getActions() {
        // Returns the live list, so anything appended here by a caller skips the chip and pot
        // bookkeeping of the add methods.
        return actions;
    }

    /**
     * Returns null for a round with no actions yet.
     */
    public PokerAction getLastAction() {
        if (actions.size() > 0) {
            return actions.get(actions.size() - 1);
        }
        return null;
    }

    /**
     * Preflop statistics for one action; it runs before nbRaises is incremented for this action,
     * so getNbRaises() counts only the raises made before it.
     */
    private void checkStatsPreflop(PokerAction action, PokerPlayer player, PokerVariables.Position position) {
        // The fold is recorded on the player before any sizing, so a folding player still gets the
        // sizing level they faced below.
        if (action.getEventType() == StatisticVariables.HandEventType.FOLD) {
            player.setFolded(this.step);
        }
        // Only in-round decisions are counted here; posts and summary events leave the preflop
        // statistics unchanged.
        if (action.getEventType() == StatisticVariables.HandEventType.FOLD || action.getEventType() == StatisticVariables.HandEventType.RAISE || action.getEventType() == StatisticVariables.HandEventType.CALL || action.getEventType() == StatisticVariables.HandEventType.CHECK) {
            // Opening raise: its size in big blinds, e.g. a small blind that posted 1 and raises 5
            // more has 6 on the table, and with a big blind of 2 that gives a level for 3.0.
            if (getNbRaises() == 0 && action.getEventType() == StatisticVariables.HandEventType.RAISE) {  // open level
                final float amountInBB = this.getAmountOnTable(action) / hand.getBigBlindForStat();
                final StatisticVariables.Amount realAmountSize = this.getLevelRaisePreFlop(amountInBB);
                player.setAmountPreflop1(realAmountSize);
            } else if (getNbRaises() == 1) { // 3Bet
                final float amountInBB = lastAmountRaise / hand.getBigBlindForStat();
                final StatisticVariables.Amount realAmountSize = this.getLevelRaisePreFlop(amountInBB);
                player.setAmountPreflop1(realAmountSize);
                if (action.getEventType() == StatisticVariables.HandEventType.RAISE) {
                    final float pourcentOfRaise = this.getAmountOnTable(action) / lastAmountRaise;
                    final StatisticVariables.Amount realAmountSize3 = this.getLevelRaisePreFlop(pourcentOfRaise);
                    player.setAmountPreflop2(realAmountSize3);
                }
            } else if (getNbRaises() == 2) { // 4Bet
                final float pourcentOfRaise = lastAmountRaise / previousAmountRaise;
                final StatisticVariables.Amount realAmountSize2 = this.getLevelRaisePreFlop(pourcentOfRaise);
                player.setAmountPreflop2(realAmountSize2);
                if (action.getEventType() == StatisticVariables.HandEventType.RAISE) {
                    final float pourcentOfRaise2 = this.getAmountOnTable(action) / lastAmountRaise;
                    final StatisticVariables.Amount realAmountSize3 = this.getLevelRaisePreFlop(pourcentOfRaise2);
                    player.setAmountPreflop3(realAmountSize3);
                }
            } else if (getNbRaises() == 3) { // 5Bet
                final float pourcentOfRaise = lastAmountRaise / previousAmountRaise;
                final StatisticVariables.Amount realAmountSize = this.getLevelRaisePreFlop(pourcentOfRaise);
                player.setAmountPreflop3(realAmountSize);
            }
            // A steal is an unraised pot opened by a raise from cutoff, button or small blind, and
            // never by the big blind.
            if ((this.getNbRaises() == 0) && !player.isBigBlind()) { // blinds steal
                if (position == PokerVariables.Position.CUTOFF || position == PokerVariables.Position.BUTTON || position == PokerVariables.Position.SMALL_BLIND) {
                    if (action.getEventType() == StatisticVariables.HandEventType.RAISE) {
                        setBlindsStealHappened(true);
                    }
                }
            }

            // set other information

            if (action.getEventType() == StatisticVariables.HandEventType.RAISE) {
                // Kept as this round's aggressor; checkStatsFlop reads it from here through the
                // preflop step.
                lastBetOrRaisePlayer = player;
                // raiseSBHappened is set only when the first raise of the round comes from the
                // small blind.
                if (!isRaiseHappened()) {
                    if (player.isSmallBlind()) {
                        setRaiseSBHappened(true);
                    }
                }
                this.setRaiseHappened(true);
                player.setPfR(true); // player raised preflop
            } else if (action.getEventType() == StatisticVariables.HandEventType.CALL) {
                /* limp */
                if (!isLimpHappened()) {
                    if (!isRaiseHappened()) {
                        if (player.isSmallBlind()) {
                            setLimpSBHappened(true);
                        }
                    }
                }
                player.setPfC(true); // player called
                // With no raise yet a call is a limp, otherwise it is a call of a raise; both
                // branches also mark the player as a preflop caller above.
                if (getNbRaises() == 0) { // call without any raise before => limp
                    this.setLimpHappened(true);
                } else { // call of a raise
                    setCallRaiseHappened(true);
                }
            } else if (action.getEventType() == StatisticVariables.HandEventType.CHECK) {
                // A check preflop is counted as a limp as well, so a big blind checking an
                // unraised pot sets limpHappened.
                setLimpHappened(true);
            } else if (action.getEventType() == StatisticVariables.HandEventType.FOLD) {
                player.setPfF(true); // player folded
            }


            // Only all-ins that carry an amount count. Position ids strictly between big blind and
            // cutoff count as vsEarly, every other position as vsSteal, and only the first
            // all-in's class is kept.
            if (action.isAllin() && action.isAmountable()) {
                this.setAllInHappened(player.getPosition().getId() > PokerVariables.Position.BIG_BLIND.getId() && player.getPosition().getId() < PokerVariables.Position.CUTOFF.getId() ? StatisticVariables.VsPosition.vsEarly : StatisticVariables.VsPosition.vsSteal);
            }
        }
    }

    /**
     * Flop statistics for one action; makeStatOfPokerAction calls it after updating seat activity
     * but before adding the action to the pot for amounts, so bet ratios use the pot before this
     * action.
     */
    private void checkStatsFlop(PokerAction action, PokerPlayer player, PokerVariables.Position position) {
        // CHECK & FOLD// AGGRESION

        if (action.getEventType() == StatisticVariables.HandEventType.CALL) {
            player.incrementNbCallsFlop();
            player.incrementNbCallsChecksFoldsFlop();
        } else if (action.getEventType() == StatisticVariables.HandEventType.CHECK || action.getEventType() == StatisticVariables.HandEventType.FOLD) {
            player.incrementNbCallsChecksFoldsFlop();
        } else if (action.getEventType() == StatisticVariables.HandEventType.BET || action.getEventType() == StatisticVariables.HandEventType.RAISE) {
            player.incrementNbBetsRaisesFlop();
        }
        player.setAtFlop(true);

        // SIZING
        if (isBetHappened() && this.getNbRaises() == 0) { // if bet happened before
            player.setAmountFlop1(hand.getSizeLevelOnLastBet());
        } else if (this.getNbRaises() == 1) { // if at least one raise
            player.setAmountFlop2(hand.getSizeLevelOnLastBet());
        } else if (this.getNbRaises() == 2) { // if at least one raise
            player.setAmountFlop3(hand.getSizeLevelOnLastBet());
        }
        // A bet is measured against the pot before it, e.g. 5 into 10 gives 0.5, and becomes the
        // hand's reference bet and level for the next decisions.
        if (action.getEventType() == StatisticVariables.HandEventType.BET) {
            StatisticVariables.Amount levelBet = getLevelOfBetPostFlop(action.getAmount() / hand.getPotSizeForAmount());
            hand.setLastBetForSizing(action.getAmount());
            hand.setSizeLevelOnLastBet(levelBet);
            player.setAmountFlop1(levelBet);
        } else if (this.getNbRaises() == 0 && action.getEventType() == StatisticVariables.HandEventType.RAISE) {
            previousBet = hand.getLastBetForSizing();
            hand.setLastBetForSizing(action.getAmount());
            StatisticVariables.Amount levelBet = getLevelOfBetPostFlop((action.getAmount() - previousBet) / (hand.getPotSizeForAmount() + previousBet));
            hand.setSizeLevelOnLastBet(levelBet);
            player.setAmountFlop2(levelBet);
        } else if (this.getNbRaises() == 1 && action.getEventType() == StatisticVariables.HandEventType.RAISE) {
            StatisticVariables.Amount levelBet = getLevelOfBetPostFlop((action.getAmount() - previousBet) / (hand.getPotSizeForAmount() + previousBet));
            hand.setSizeLevelOnLastBet(levelBet);
            player.setAmountFlop3(levelBet);
        }

        //----- save betting situation
        PokerStep preFlop = hand.getStepId(PokerVariables.Step.PREFLOP);
        if (preFlop != null) {
            lastBetOrRaisePlayer = preFlop.getLastBetOrRaisePlayer();
        }
        // For the previous aggressor in a multiway pot, it has position only if no other active
        // seat has a higher position id; heads-up, only the small blind counts as having position.
        if (lastBetOrRaisePlayer != null && lastBetOrRaisePlayer.equals(player)) { // previous raiseur
            player.setRaiseurInitialFlopSituation(true);
            if (hand.getNbPlayersForStats() > 2) {
                boolean inPosition = true;
                for (HandSeat seat : hand.getHandSeats()) {
                    if (seat.isActive()) {
                        PokerPlayer otherPlayer = hand.getPlayer(seat.getSeat());
                        if (otherPlayer.getSeat() != player.getSeat()) {
                            if (player.getPosition().getId() < otherPlayer.getPosition().getId()) {
                                inPosition = false; // player out of position
                            }
                        }
                    }
                }
                if (inPosition) {
                    player.setPositionFlopSituation(true); // last raiser position
                }
            } else { // heads up
                if (player.getPosition() == PokerVariables.Position.SMALL_BLIND) { // has position
                    player.setPositionFlopSituation(true); // last raiser position
                }
            }
        } else if (lastBetOrRaisePlayer != null) { // caller
            if (hand.getNbPlayersForStats() > 2) {
                if (player.getPosition().getId() > lastBetOrRaisePlayer.getPosition().getId()) {
                    player.setPositionFlopSituation(true); // not heads up, has position
                }
            } else { // heads up
                if (player.getPosition().getId() < lastBetOrRaisePlayer.getPosition().getId()) { // has position
                    player.setPositionFlopSituation(true); // last raiser position
                }
            }
        }
        // Folding is recorded after the sizing and situation flags, so a folder still carries the
        // flop situation it faced.
        if (action.getEventType() == StatisticVariables.HandEventType.FOLD) {
            player.setFolded(this.step);
        }
        // Each player acting before any bet in this round gets the checked situation, including
        // the one who then makes the first bet; only the flop also marks that bettor with
        // setBetFlop.
        if (!isBetHappened()) { // check situation
            player.setCheckedFlopSituation(true); // first player, has action
            if (action.getEventType() == StatisticVariables.HandEventType.BET) {
                setBetHappened(true); // flop bet happened
                player.setBetFlop(true);
            }
        }

    }

    /**
     * Turn counterpart of checkStatsFlop with the same counting, sizing and position rules,
     * written to the turn fields of the player.
     */
    private void checkStatsTurn(PokerAction action, PokerPlayer player, PokerVariables.Position position) {
        // CHECK & FOLD// AGGRESION

        if (action.getEventType() == StatisticVariables.HandEventType.CALL) {
            player.incrementNbCallsTurn();
            player.incrementNbCallsChecksFoldsTurn();
        } else if (action.getEventType() == StatisticVariables.HandEventType.CHECK || action.getEventType() == StatisticVariables.HandEventType.FOLD) {
            player.incrementNbCallsChecksFoldsTurn();
        } else if (action.getEventType() == StatisticVariables.HandEventType.BET || action.getEventType() == StatisticVariables.HandEventType.RAISE) {
            player.incrementNbBetsRaisesTurn();
        }
        player.setAtTurn(true);

        // SIZING
        if (isBetHappened() && this.getNbRaises() == 0) { // if bet happened before
            player.setAmountTurn1(hand.getSizeLevelOnLastBet());
        } else if (this.getNbRaises() == 1) { // if at least one raise
            player.setAmountTurn2(hand.getSizeLevelOnLastBet());
        } else if (this.getNbRaises() == 2) { // if at least one raise
            player.setAmountTurn3(hand.getSizeLevelOnLastBet());
        }
        // A turn bet is divided by the pot for amounts, which already includes every preflop and
        // flop bet, call and raise that went through makeStatOfPokerAction.
        if (action.getEventType() == StatisticVariables.HandEventType.BET) {
            StatisticVariables.Amount levelBet = getLevelOfBetPostFlop(action.getAmount() / hand.getPotSizeForAmount());
            hand.setLastBetForSizing(action.getAmount());
            hand.setSizeLevelOnLastBet(levelBet);
            player.setAmountTurn1(levelBet);
        } else if (this.getNbRaises() == 0 && action.getEventType() == StatisticVariables.HandEventType.RAISE) {
            previousBet = hand.getLastBetForSizing();
            hand.setLastBetForSizing(action.getAmount());
            StatisticVariables.Amount levelBet = getLevelOfBetPostFlop((action.getAmount() - previousBet) / (hand.getPotSizeForAmount() + previousBet));
            hand.setSizeLevelOnLastBet(levelBet);
            player.setAmountTurn2(levelBet);
        } else if (this.getNbRaises() == 1 && action.getEventType() == StatisticVariables.HandEventType.RAISE) {
            StatisticVariables.Amount levelBet = getLevelOfBetPostFlop((action.getAmount() - previousBet) / (hand.getPotSizeForAmount() + previousBet));
            hand.setSizeLevelOnLastBet(levelBet);
            player.setAmountTurn3(levelBet);
        }

        //----- save betting situation
        PokerStep flop = hand.getStepId(PokerVariables.Step.FLOP);
        if (flop != null) {
            lastBetOrRaisePlayer = flop.getLastBetOrRaisePlayer();
        }
        if (lastBetOrRaisePlayer != null && lastBetOrRaisePlayer.equals(player)) { // previous raiseur
            player.setRaiseurInitialTurnSituation(true);
            if (hand.getNbPlayersForStats() > 2) {
                boolean inPosition = true;
                for (HandSeat seat : hand.getHandSeats()) {
                    if (seat.isActive()) {
                        PokerPlayer otherPlayer = hand.getPlayer(seat.getSeat());
                        if (otherPlayer.getSeat() != player.getSeat()) {
                            if (player.getPosition().getId() < otherPlayer.getPosition().getId()) {
                                inPosition = false; // player out of position
                            }
                        }
                    }
                }
                if (inPosition) {
                    player.setPositionTurnSituation(true); // last raiser position
                }
            } else {
                if (player.getPosition() == PokerVariables.Position.SMALL_BLIND) { // has position
                    player.setPositionTurnSituation(true); // last raiser position
                }
            }
        } else if (lastBetOrRaisePlayer != null) { // caller
            if (hand.getNbPlayersForStats() > 2) {
                if (player.getPosition().getId() > lastBetOrRaisePlayer.getPosition().getId()) {
                    player.setPositionTurnSituation(true); // not heads up, has position
                }
            } else { // heads up
                if (player.getPosition().getId() < lastBetOrRaisePlayer.getPosition().getId()) { // has position
                    player.setPositionTurnSituation(true); // last raiser position
                }
            }
        }
        if (action.getEventType() == StatisticVariables.HandEventType.FOLD) {
            player.setFolded(this.step);
        }
        // Unlike the flop, a first bet here only sets betHappened and sets no per-player bet flag.
        if (!isBetHappened()) { // check situation
            player.setCheckedTurnSituation(true); // first player, has action
            if (action.getEventType() == StatisticVariables.HandEventType.BET) {
                setBetHappened(true);
            }
        }
    }

    /**
     * River counterpart of the flop and turn routines, with the same rules written to the river
     * fields of the player.
     */
    private void checkStatsRiver(PokerAction action, PokerPlayer player, PokerVariables.Position position) {
        // CHECK & FOLD// AGGRESION

        if (action.getEventType() == StatisticVariables.HandEventType.CALL) {
            player.incrementNbCallsRiver();
            player.incrementNbCallsChecksFoldsRiver();
        } else if (action.getEventType() == StatisticVariables.HandEventType.CHECK || action.getEventType() == StatisticVariables.HandEventType.FOLD) {
            player.incrementNbCallsChecksFoldsRiver();
        } else if (action.getEventType() == StatisticVariables.HandEventType.BET || action.getEventType() == StatisticVariables.HandEventType.RAISE) {
            player.incrementNbBetsRaisesRiver();
        }

        player.setAtRiver(true);

        // SIZING
        if (isBetHappened() && this.getNbRaises() == 0) { // if bet/raise happened before
            player.setAmountRiver1(hand.getSizeLevelOnLastBet());
        } else if (this.getNbRaises() == 1) { // if at least one raise
            player.setAmountRiver2(hand.getSizeLevelOnLastBet());
        } else if (this.getNbRaises() == 2) { // if at least one raise
            player.setAmountRiver3(hand.getSizeLevelOnLastBet());
        }
        if (action.getEventType() == StatisticVariables.HandEventType.BET) {
            StatisticVariables.Amount levelBet = getLevelOfBetPostFlop(action.getAmount() / hand.getPotSizeForAmount());
            hand.setLastBetForSizing(action.getAmount());
            hand.setSizeLevelOnLastBet(levelBet);
            player.setAmountRiver1(levelBet);
        } else if (this.getNbRaises() == 0 && action.getEventType() == StatisticVariables.HandEventType.RAISE) {
            previousBet = hand.getLastBetForSizing();
            hand.setLastBetForSizing(action.getAmount());
            StatisticVariables.Amount levelBet = getLevelOfBetPostFlop((action.getAmount() - previousBet) / (hand.getPotSizeForAmount() + previousBet));
            hand.setSizeLevelOnLastBet(levelBet);
            player.setAmountRiver2(levelBet);
        } else if (this.getNbRaises() == 1 && action.getEventType() == StatisticVariables.HandEventType.RAISE) {
            StatisticVariables.Amount levelBet = getLevelOfBetPostFlop((action.getAmount() - previousBet) / (hand.getPotSizeForAmount() + previousBet));
            hand.setSizeLevelOnLastBet(levelBet);
            player.setAmountRiver3(levelBet);
        }

        //----- save betting situation
        PokerStep turn = hand.getStepId(PokerVariables.Step.TURN);
        if (turn != null) {
            lastBetOrRaisePlayer = turn.getLastBetOrRaisePlayer();
        }
        if (lastBetOrRaisePlayer != null && lastBetOrRaisePlayer.equals(player)) { // previous raiseur
            player.setRaiseurInitialRiverSituation(true);
            if (hand.getNbPlayersForStats() > 2) {
                boolean inPosition = true;
                for (HandSeat seat : hand.getHandSeats()) {
                    if (seat.isActive()) {
                        PokerPlayer otherPlayer = hand.getPlayer(seat.getSeat());
                        if (otherPlayer.getSeat() != player.getSeat()) {
                            if (player.getPosition().getId() < otherPlayer.getPosition().getId()) {
                                inPosition = false; // player out of position
                            }
                        }
                    }
                }
                if (inPosition) {
                    player.setPositionRiverSituation(true); // last raiser position
                }
            } else {
                if (player.getPosition() == PokerVariables.Position.SMALL_BLIND) { // has position
                    player.setPositionRiverSituation(true); // last raiser position
                }
            }
        } else if (lastBetOrRaisePlayer != null) { // caller
            if (hand.getNbPlayersForStats() > 2) {
                if (player.getPosition().getId() > lastBetOrRaisePlayer.getPosition().getId()) {
                    player.setPositionRiverSituation(true); // not heads up, has position
                }
            } else { // heads up
                if (player.getPosition().getId() < lastBetOrRaisePlayer.getPosition().getId()) { // has position
                    player.setPositionRiverSituation(true); // last raiser position
                }
            }
        }
        if (action.getEventType() == StatisticVariables.HandEventType.FOLD) {
            player.setFolded(this.step);
        }
        // A river bet made while nothing was bet before marks the round as bet, so later players
        // in this round skip the checked situation.
        if (!isBetHappened()) { // check situation
            player.setCheckedRiverSituation(true); // first player, has action
            if (action.getEventType() == StatisticVariables.HandEventType.BET) {
                setBetHappened(true);
            }
        }
    }

    /**
     * Showdown entries with no player are dropped entirely and are not even added to the list.
     */
    public void addPokerActionShowdown(PokerAction action) {
        PokerPlayer player = action.getPlayer();
        if (player == null) {
            return;
        }
        if (PokerHand.LOG_ACTIONS)
            System.err.println("adding action showdown " + action.getEventType().name() + ", amount=" + action.getAmount());
        action.setStep(this);
        actions.add(action);

        // Any AT_SHOWDOWN entry marks both the player and the whole hand as having reached
        // showdown.
        if (action.getEventType() == StatisticVariables.HandEventType.AT_SHOWDOWN) {
            player.setAtShowDown(true);
            this.getHand().setShowdown(true);
        }
        // The pot is only read here; showdown entries never move chips.
        action.setPotSize(hand.getPotSize());
    }

    /**
     * Summary entries with no player are ignored; the others are appended and may change the
     * player's chips or the game's type.
     */
    public void addPokerActionSummary(PokerAction action) {
        PokerPlayer player = action.getPlayer();
        if (player != null) {
            if (PokerHand.LOG_ACTIONS)
                System.err.println("adding action summary " + action.getEventType().name() + ", amount=" + action.getAmount());
            action.setStep(this);
            actions.add(action);

            if (action.getEventType() == StatisticVariables.HandEventType.WON_HAND) {
                player.setHandWinner(true);
            }

            final StatisticVariables.HandEventType type = action.getEventType();
            float amount = action.getAmount();

            // Negative amounts are logged but still applied, so a negative COLLECT lowers the
            // stack; summary types other than the three listed are only recorded.
            switch (type) {
                case COLLECT -> {
                    if (amount < 0) {
                        SelnolinUtils.error("Summary>PLAYER " + player.getPseudo() + "hand " + hand.getHandNum() + "/,POKERSTEP AMOUNT NEGATIVE for COLLECT !" + amount);
                        if (hand.getGame() != null) {
                            SelnolinUtils.error("SESSION " + hand.getGame().getName());
                        }
                        if (hand.getGame() != null && hand.getGame().getFiles().size() > 0) {
                            // The first file of the game is cast to File, so the game's file list
                            // is expected to hold File objects.
                            SelnolinUtils.error("SESSION " + ((File) hand.getGame().getFiles().get(0)).getName());
                        }
                    }

                    player.setChips(player.getChips() + amount);
                }
                // A single REBUY leaves the chips unchanged and only may retag the game, whereas
                // DOUBLE_REBUY below also adds its amount to the stack.
                case REBUY -> {
                    if (amount < 0) {
                        SelnolinUtils.error("Summary>PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type + "!!!!");
                    }
                    // A session type of 1 is retagged as a rebuy game unless it is already tagged
                    // as the fast-fold MTT KO kind, which is kept.
                    if (hand.getGame().getSessionType() == 1 && hand.getGame().getGameSpecialty() != FilterVariables.GameSpecialty.FAST_FOLD_MTT_KO_TYPE) {

                        hand.getGame().setGameSpecialty(FilterVariables.GameSpecialty.REBUY_TYPE);
                    }
                }
                case DOUBLE_REBUY -> {
                    if (amount < 0) {
                        SelnolinUtils.error("Summary>PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type + "!!!!");
                    }
                    player.setChips(player.getChips() + amount);
                    if (hand.getGame().getSessionType() == 1 && hand.getGame().getGameSpecialty() != FilterVariables.GameSpecialty.FAST_FOLD_MTT_KO_TYPE) {
                        hand.getGame().setGameSpecialty(FilterVariables.GameSpecialty.REBUY_TYPE);
                    }
                }
            }
            action.setPotSize(hand.getPotSize());
        }
    }

    /**
     * Handles the forced posts that open a hand: each post leaves the player's stack, enters the
     * hand pot for this step, and is recorded as the seat's ante or bet.
     */
    public void addPokerActionInit(PokerAction action) {

        PokerPlayer player = action.getPlayer();
        if (player != null) {
            if (PokerHand.LOG_ACTIONS)
                System.err.println("adding action init " + action.getEventType().name() + ", amount=" + action.getAmount());
            action.setStep(this);
            actions.add(action);

            final StatisticVariables.HandEventType type = action.getEventType();
            float amount = action.getAmount();

            switch (type) {
                // Antes go to the ante record only, not to the seat bet or lastBet, so they never
                // count as an amount to call.
                case POSTS_ANTE -> { // ANTE
                    if (amount < 0) {
                        SelnolinUtils.error("Summary>PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type + "!!!!");
                    }
                    hand.setPotSize(hand.getPotSize() + amount, this.step);
                    player.setChips(player.getChips() - amount);
                    hand.setAnteBet(player.getSeat(), amount);
                }
                // The small blind sets lastBet to its own amount, which a later big blind post
                // raises if larger.
                case POSTS_SB -> { // SMALLBLIND
                    if (amount < 0) {
                        SelnolinUtils.error("Summary>PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type + "!!!!");
                    }
                    hand.setPotSize(hand.getPotSize() + amount, this.step);
                    player.setChips(player.getChips() - amount);
                    hand.setSeatsBet(player.getSeat(), amount);
                    player.setSmallBlind(true);
                    hand.setLastBet(amount);
                }
                case POSTS_BB -> { // BIGBLIND
                    if (amount < 0) {
                        SelnolinUtils.error("Summary>PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type + "!!!!");
                    }
                    hand.setPotSize(hand.getPotSize() + amount, this.step);
                    player.setChips(player.getChips() - amount);
                    hand.setSeatsBet(player.getSeat(), amount);
                    // Only the first big blind post of the hand marks the big-blind player, its
                    // seat, a larger hand big blind and a larger lastBet; a later post pays into
                    // the pot and the seat bet but changes none of these.
                    if (!hand.isBigblindEverPost()) {
                        player.setBigBlind(true);
                        hand.setBigblindEverPost(true);
                        if (hand.getBigBlindOfHand() < amount) {
                            hand.setBigBlind(amount);
                        }
                        hand.setBBSeat(player.getSeat());

                        if (amount > hand.getLastBet()) {
                            hand.setLastBet(amount);
                        }
                    }
                }
                // A dead big blind pays like a blind but sets lastBet to its amount
                // unconditionally and does not mark the player as big blind.
                case POSTS_DEAD_BB -> {
                    // BIGBLIND
                    if (amount < 0) {
                        SelnolinUtils.error("Summary>PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type + "!!!!");
                    }
                    hand.setPotSize(hand.getPotSize() + amount, this.step);
                    player.setChips(player.getChips() - amount);
                    hand.setSeatsBet(player.getSeat(), amount);
                    hand.setLastBet(amount);
                }
            }
            // The snapshot includes this post, so the first post of a hand with an empty pot
            // stores its own amount.
            action.setPotSize(hand.getPotSize());
        }
    }

    /**
     * Statistics pass for one action, separate from the add methods that move chips; the action
     * should already be in this step's list, or getAmountOnTable sums every matching action.
     */
    public void makeStatOfPokerAction(PokerAction action) {
        PokerPlayer player = action.getPlayer();

        if (player != null) {
            // Looks up the hand's own player by pseudo and copies its fold result onto the
            // action's player, which may be a different object; a miss is only logged along with
            // every known pseudo.
            PokerPlayer player2 = hand.getPlayer(player.getPseudo());
            if (player2 == null) {
                SelnolinUtils.info("player=" + player.getPseudo() + " not found in players for hand " + hand.getHandNum() + " for action " + action.getEventType().name());
                for (PokerPlayer p : hand.getPlayers()) {
                    SelnolinUtils.info("found [" + p.getPseudo() + "]/[" + player.getPseudo() + "] in players");
                }
            }
            if (player2 != null) {
                player.setFoldedResult(player2.getFoldedResult());
            }

            // The position comes from the hand by seat and is stored on the player before the
            // checkStats routines read it.
            PokerVariables.Position position = hand.getPlayerPosition(player.getSeat());

            player.setPosition(position);

            // Seat activity is updated before the postflop routines, whose position loops only
            // look at active seats; a fold in INIT or SHOWDOWN deactivates the seat without
            // setting a fold result.
            if (action.getEventType() == StatisticVariables.HandEventType.RAISE || action.getEventType() == StatisticVariables.HandEventType.CALL || action.getEventType() == StatisticVariables.HandEventType.BET || action.getEventType() == StatisticVariables.HandEventType.CHECK) {
                hand.getHandSeat(player.getSeat()).setActive(true);
            } else if (action.getEventType() == StatisticVariables.HandEventType.FOLD) {
                hand.getHandSeat(player.getSeat()).setActive(false);
                switch (this.getStep()) {
                    case PREFLOP -> player.setFoldedResult(StatisticVariables.HandFinalResult.PREFLOP_FOLD);
                    case FLOP -> player.setFoldedResult(StatisticVariables.HandFinalResult.FLOP_FOLD);
                    case TURN -> player.setFoldedResult(StatisticVariables.HandFinalResult.TURN_FOLD);
                    case RIVER -> player.setFoldedResult(StatisticVariables.HandFinalResult.RIVER_FOLD);
                }
            }

            // Postflop statistics run before the pot for amounts includes this action, so a bet is
            // measured against the pot it was made into.
            if (this.getStep() == PokerVariables.Step.FLOP) {
                this.checkStatsFlop(action, player, position);
            }
            if (this.getStep() == PokerVariables.Step.TURN) {
                this.checkStatsTurn(action, player, position);
            }
            if (this.getStep() == PokerVariables.Step.RIVER) {
                this.checkStatsRiver(action, player, position);
            }

            // Only the five decision types are added to the hand's seat actions; posts and summary
            // events are left out.
            if (action.getEventType() == StatisticVariables.HandEventType.FOLD || action.getEventType() == StatisticVariables.HandEventType.RAISE || action.getEventType() == StatisticVariables.HandEventType.CALL || action.getEventType() == StatisticVariables.HandEventType.BET || action.getEventType() == StatisticVariables.HandEventType.CHECK) {
                hand.addSeatActions(action, this);
            }

            // Posts and money-adding decisions grow the pot used for sizing ratios, while checks,
            // folds and uncalled-bet returns leave it unchanged.
            if (action.getEventType() == StatisticVariables.HandEventType.POSTS_ANTE || action.getEventType() == StatisticVariables.HandEventType.POSTS_SB || action.getEventType() == StatisticVariables.HandEventType.POSTS_BB || action.getEventType() == StatisticVariables.HandEventType.POSTS_DEAD_BB || action.getEventType() == StatisticVariables.HandEventType.RAISE || action.getEventType() == StatisticVariables.HandEventType.CALL || action.getEventType() == StatisticVariables.HandEventType.BET) {

                hand.setPotSizeForAmount(hand.getPotSizeForAmount() + action.getAmount());

            }

            // Preflop statistics run after the pot update, but that pot is not used there, and
            // before the raise counters change below.
            if (getStep() == PokerVariables.Step.PREFLOP) {
                this.checkStatsPreflop(action, player, position);
            }
            // Counters are updated last so every routine above sees the state before this raise.
            // For an open to 6 preflop, nbRaises goes 0 to 1, previousAmountRaise takes the old 0
            // and lastAmountRaise becomes 6.
            if (action.getEventType() == StatisticVariables.HandEventType.RAISE) {
                this.setNbRaises(this.getNbRaises() + 1);
                previousAmountRaise = lastAmountRaise;
                lastAmountRaise = getStep() == PokerVariables.Step.PREFLOP ? getAmountOnTable(action) : action.getAmount();
                this.lastRaiseAllIn = action.isAllin();
            }

        } else {
            // An action with no player is skipped for statistics and only reported on standard
            // error.
            System.err.println("player null !!!!!!");
        }

    }

    /**
     * Adds one in-round action and moves money: calls, bets and raises take their amount from the
     * stack into the hand pot, so the amount is what this action adds, not the player's total for
     * the round.
     */
    public void addPokerAction(PokerAction action) {
        PokerPlayer player = action.getPlayer();
        if (player != null) {
            if (PokerHand.LOG_ACTIONS) {
                System.err.println("adding action " + action.getEventType().name() + " to " + getStep().name() + ", amount=" + action.getAmount());
            }
            action.setStep(this);
            actions.add(action);

            final StatisticVariables.HandEventType type = action.getEventType();
            float amount = action.getAmount();

            switch (type) {
                // Negative amounts are logged but still applied, so they would add chips to the
                // stack and take them from the pot.
                case CALL -> {
                    // CALL
                    if (amount < 0) {
                        SelnolinUtils.error("Summary>PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type + "!!!!");
                    }
                    hand.setPotSize(hand.getPotSize() + amount, this.step);
                    player.setChips(player.getChips() - amount);
                }
                case BET -> {
                    // BET
                    if (amount < 0) {
                        SelnolinUtils.error("Summary>PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type + "!!!!");
                    }
                    hand.setPotSize(hand.getPotSize() + amount, this.step);
                    player.setChips(player.getChips() - amount);
                }
                case RAISE -> {
                    // RAISE
                    if (amount < 0) {
                        SelnolinUtils.error("Summary>PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type + "!!!!");
                    }
                    hand.setPotSize(hand.getPotSize() + amount, this.step);
                    player.setChips(player.getChips() - amount);
                }
                // An uncalled bet goes back: it leaves the pot, returns to the stack and is
                // subtracted from the player's total bet for this step.
                case UNCALLED_BET -> {
                    if (PokerHand.LOG_ACTIONS) {
                        // When action logging is on, an exception is created and caught only to
                        // print the stack trace of the caller.
                        try {
                            throw new Exception("UNCALLED BET of " + amount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (amount < 0) {
                        SelnolinUtils.error("Summary>PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type + "!!!!");
                    }
                    hand.setPotSize(hand.getPotSize() - amount, this.step);
                    player.setChips(player.getChips() + amount);
                    player.addTotalBet(-amount, this.step);
                }
            }
            // Checks, folds and any other types are recorded with a pot snapshot only.
            action.setPotSize(hand.getPotSize());
        }
    }

    //****************************************************************************************************************
    //**								STATS
    //****************************************************************************************************************

    public float getAmountOnTable(PokerAction current) {
        // Total a seat has put in during this round up to and including the given action. Preflop
        // it starts from the small, big and dead blinds posted in the hand's init step and in any
        // other INIT step, e.g. posted 1 plus a raise of 5 gives 6; antes are never counted.
        int seat = current.getPlayer().getSeat();
        float amount = 0f;
        if (this.getStep() == PokerVariables.Step.PREFLOP) {
            amount += getBlindsPosted(hand.getStepInit(), seat);
            for (PokerStep step : hand.getSteps()) {
                if (step != hand.getStepInit()) {
                    if (step.getStep() == PokerVariables.Step.INIT) {
                        amount += getBlindsPosted(step, seat);
                    }
                }
            }
        }
        for (PokerAction action : actions) {
            final StatisticVariables.HandEventType type = action.getEventType();
            if (action.getPlayer() != null) {
                if (action.getPlayer().getSeat() == seat) {
                    if (type == StatisticVariables.HandEventType.CALL || type == StatisticVariables.HandEventType.RAISE || type == StatisticVariables.HandEventType.BET) {
                        amount += action.getAmount();
                    }
                }
            }
            // The sum stops at the given action, so later actions of the same seat are ignored; if
            // it is not in the list, all of them are added.
            if (action == current) {
                break;
            }
        }
        return (amount);
    }

    /**
     * Sums small, big and dead big blind posts of one seat in the given step; a seat that posted
     * nothing returns 0.
     */
    private static float getBlindsPosted(PokerStep init, int seat) {
        float amount = 0f;
        for (PokerAction posted : init.getActions()) {
            final StatisticVariables.HandEventType type = posted.getEventType();
            if (posted.getPlayer() != null) {
                if (posted.getPlayer().getSeat() == seat) {
                    if (type == StatisticVariables.HandEventType.POSTS_SB || type == StatisticVariables.HandEventType.POSTS_BB || type == StatisticVariables.HandEventType.POSTS_DEAD_BB) {
                        amount += posted.getAmount();
                    }
                }
            }
        }
        return amount;
    }

    /**
     * Rounds to two decimals first (2.456 becomes 2.46) and then finds the level by strict
     * comparisons, so a value exactly on a threshold falls into the lower level. Math.round turns
     * NaN into 0 and positive infinity into Integer.MAX_VALUE before the comparisons.
     */
    private StatisticVariables.Amount getLevelRaisePreFlop(float amount) {
        amount = (float) (Math.round(amount * 100)) / 100;
        if (amount > StatisticVariables.PreflopBetValue.LEVEL4.getValue()) {
            return StatisticVariables.Amount.AMOUNT5;
        } else if (amount > StatisticVariables.PreflopBetValue.LEVEL3.getValue()) {
            return StatisticVariables.Amount.AMOUNT4;
        } else if (amount > StatisticVariables.PreflopBetValue.LEVEL2.getValue()) {
            return StatisticVariables.Amount.AMOUNT3;
        } else if (amount > StatisticVariables.PreflopBetValue.LEVEL1.getValue()) {
            return StatisticVariables.Amount.AMOUNT2;
        } else return StatisticVariables.Amount.AMOUNT1;
    }

    /**
     * Same strict level ladder with the postflop thresholds but no rounding, so a NaN ratio (both
     * parts zero) fails every comparison and gives AMOUNT1.
     */
    private StatisticVariables.Amount getLevelOfBetPostFlop(float pourcentOfPot) {
        if (pourcentOfPot > StatisticVariables.PostflopBetValue.LEVEL4.getValue()) {
            return StatisticVariables.Amount.AMOUNT5;
        } else if (pourcentOfPot > StatisticVariables.PostflopBetValue.LEVEL3.getValue()) {
            return StatisticVariables.Amount.AMOUNT4;
        } else if (pourcentOfPot > StatisticVariables.PostflopBetValue.LEVEL2.getValue()) {
            return StatisticVariables.Amount.AMOUNT3;
        } else if (pourcentOfPot > StatisticVariables.PostflopBetValue.LEVEL1.getValue()) {
            return StatisticVariables.Amount.AMOUNT2;
        } else return StatisticVariables.Amount.AMOUNT1;
    }

    /**
     * True once a first bet has been seen in this round by the flop, turn or river routine, or
     * through the setter.
     */
    public boolean isBetHappened() {
        return betHappened;
    }

    public void setBetHappened(boolean betHappened) {
        this.betHappened = betHappened;
    }

    //---------------------- ALLIN ----------------------
    public boolean isLastRaiseAllIn() {
        return lastRaiseAllIn;
    }

    public boolean isAllInHappened() {
        return allInHappened;
    }

    /**
     * The first call fixes the position class; later calls only leave the flag true.
     */
    public void setAllInHappened(StatisticVariables.VsPosition position) {
        if (!allInHappened) {
            allInPosition = position;
        }
        this.allInHappened = true;
    }

    public StatisticVariables.VsPosition getAllInPosition() {
        return allInPosition;
    }

    /**
     * Overwrites the stored position directly, even after the first all-in.
     */
    public void setAllInPosition(StatisticVariables.VsPosition allInPosition) {
        this.allInPosition = allInPosition;
    }

    //------------------------------------- RAISE ----------------------------------
    public int getNbRaises() {
        return nbRaises;
    }

    public void setNbRaises(int nbRaises) {
        this.nbRaises = nbRaises;
    }

    public PokerPlayer getLastBetOrRaisePlayer() {
        return lastBetOrRaisePlayer;
    }

    public void setLastBetOrRaisePlayer(PokerPlayer lastBetOrRaisePlayer) {
        this.lastBetOrRaisePlayer = lastBetOrRaisePlayer;
    }

    //-------------------------------------- LIMP ----------------------------------
    public boolean isLimpHappened() {
        return limpHappened;
    }

    public void setLimpHappened(boolean limpHappened) {
        this.limpHappened = limpHappened;
    }

    public boolean isCallRaiseHappened() {
        return callRaiseHappened;
    }

    public void setCallRaiseHappened(boolean callRaiseHappened) {
        this.callRaiseHappened = callRaiseHappened;
    }

    //------------------------------------- STEAL BLINDS ----------------------------
    public boolean isBlindsStealHappened() {
        return blindsStealHappened;
    }

    public void setBlindsStealHappened(boolean blindsStealHappened) {
        this.blindsStealHappened = blindsStealHappened;
    }

    public boolean isLimpSBHappened() {
        return limpSBHappened;
    }

    public void setLimpSBHappened(boolean limpSBHappened) {
        this.limpSBHappened = limpSBHappened;
    }

    /**
     * True only for a player flagged and seated as small or big blind when, before their action,
     * every other player's played action is a fold except one single CALL; any check, bet, raise
     * or second call ends it with false.
     */
    public boolean isButtonOnlyLimp(PokerAction current) {
        final PokerPlayer player = current.getPlayer();
        if (player == null || (!player.isSmallBlind() && !player.isBigBlind())
                || (player.getPosition() != PokerVariables.Position.SMALL_BLIND && player.getPosition() != PokerVariables.Position.BIG_BLIND)) {
            return false;
        }

        PokerAction limp = null;
        PokerAction previous = null;
        boolean smallBlindFolded = false;
        for (PokerAction action : actions) {
            if (action == current) {
                break;
            }
            final StatisticVariables.HandEventType type = action.getEventType();
            if (!isPlayed(type)) {
                continue;
            }
            // A small-blind action before the current one is allowed only as a fold that comes
            // straight after that single call.
            if (action.getPlayer() != null && action.getPlayer().isSmallBlind()) {
                if (limp == null || previous != limp || type != StatisticVariables.HandEventType.FOLD) {
                    return (false);
                }
                smallBlindFolded = true;
            } else if (type != StatisticVariables.HandEventType.FOLD) {
                if (limp != null || type != StatisticVariables.HandEventType.CALL) {
                    return (false);
                }
                limp = action;
            }
            previous = action;
        }
        // The small blind qualifies only if the last played action before it is the limp, e.g.
        // fold, fold, call, then the small blind acts.
        if (player.isSmallBlind()) {
            return (limp != null && previous == limp);
        }
        // For the big blind, a small blind that already folded after the limp settles it as true.
        if (smallBlindFolded) {
            return (true);
        }
        // This search covers the whole list, including actions after the current one, so any
        // small-blind decision left at this point gives false.
        for (PokerAction action : actions) {
            if (action.getPlayer() == null || !action.getPlayer().isSmallBlind()) {
                continue;
            }
            if (isPlayed(action.getEventType())) {
                return (false);
            }
        }
        // Otherwise the limp must exist and be the last played action before the big blind's own.
        return (limp != null && previous == limp);
    }

    /**
     * The five decision types; posts, showdown and summary events are not counted as played.
     */
    private static boolean isPlayed(StatisticVariables.HandEventType type) {
        return (type == StatisticVariables.HandEventType.FOLD
                || type == StatisticVariables.HandEventType.CALL
                || type == StatisticVariables.HandEventType.CHECK
                || type == StatisticVariables.HandEventType.RAISE
                || type == StatisticVariables.HandEventType.BET);
    }

    //----------------------------------- RAISE & RAISE SB ------------------------
    public boolean isRaiseHappened() {
        return this.raiseHappened;
    }

    public void setRaiseHappened(boolean raiseHappened) {
        this.raiseHappened = raiseHappened;
    }

    public boolean isRaiseSBHappened() {
        return this.raiseSBHappened;
    }

    /**
     * Set by the preflop routine only when the first raise of the round comes from the small
     * blind.
     */
    public void setRaiseSBHappened(boolean raiseHappened) {
        this.raiseSBHappened = raiseHappened;
    }

    @Override
    public String getText() {
        // Labels for the main rounds; any other step value, such as INIT, is shown as INIT.
        if (step == PokerVariables.Step.PREFLOP) {
            return "PREFLOP";
        } else if (step == PokerVariables.Step.FLOP) {
            return "FLOP";
        } else if (step == PokerVariables.Step.TURN) {
            return "TURN";
        } else if (step == PokerVariables.Step.RIVER) {
            return "RIVER";
        } else if (step == PokerVariables.Step.SHOWDOWN) {
            return "SHOWDOWN";
        } else return "INIT";
    }

    /**
     * The same hand object passed to the constructor, which holds the pot and sizing state shared
     * by all steps.
     */
    public PokerHand getHand() {
        return hand;
    }
}
