/*
 * Records one betting event by a player during a hand: its type, amount, step, pot size and
 * per-seat amounts to call. The full constructor also updates the player: for calls, folds, bets,
 * raises and blind or ante posts, it adds the amount to the player's total bet for the step and
 * marks the action all-in when the amount reaches the player's chips. getAmountType later sorts
 * call, bet and raise amounts into size buckets, against the big blind preflop or against the pot
 * on later streets.
 */
package com.selnolin.x3.common.poker;

import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;

public class PokerAction extends TableContent implements StatisticVariables {

    private PokerPlayer player;
    private HandEventType eventType;
    private float amount;
    private String tchat;
    private PokerStep step;
    private float potSize;
    private boolean allin = false;

    /**
     * Keyed by seat number; a seat that was never stored reads back as 0 through getAmountsToCall.
     */
    private Hashtable<Integer, Float> amountsToCall = new Hashtable<>();

    private Statistic statistic;

    /**
     * Starts true, so actions built with no arguments, or whose type never sets it, report that a
     * raise was possible.
     */
    private boolean couldRaise = true;

    private PreflopContext2 preflopSecondActionContext = PreflopContext2.EMPTY;

    public PokerAction() {
    }

    /**
     * Passes 0 as the amount to call and false for all-in, so for a call or fold couldRaise is
     * true whenever the player has more than 0 chips.
     */
    public PokerAction(PokerPlayer player, HandEventType type, float amount, PokerVariables.Step stepId) {
        this(player, type, amount, 0, stepId, false);
    }

    public PokerAction(PokerPlayer player, HandEventType type, float amount, float amountToCall,
            PokerVariables.Step stepId, boolean allIn) {
        // Rounds to two decimals with half-even rounding before the amount is used anywhere, e.g.
        // 2.499 becomes 2.5. The BigDecimal is built from the float's exact binary value.
        amount = new BigDecimal(amount).setScale(2, RoundingMode.HALF_EVEN).floatValue();

        this.player = player;
        this.eventType = type;
        this.amount = amount;
        this.tchat = "";
        // Without a player, only the type, amount and an empty chat are stored; no bet is recorded
        // and couldRaise keeps its default.
        if (player == null) {
            return;
        }
        switch (type) {
        case CHECK:
            couldRaise = true;
            return;
        case CALL:
            if (amount < 0) {
                SelnolinUtils.error("PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type + "!!!!");
            }
            // A raise counts as possible only if the player was not already all-in and held more
            // chips than the amount needed to call.
            couldRaise = !allIn && player.getChips() > amountToCall;
            player.addTotalBet(amount, stepId);
            checkAllIn(stepId);
            return;
        case FOLD:
            couldRaise = !allIn && player.getChips() > amountToCall;
            // FOLD and BET break out of the switch instead of returning, so they reach the shared
            // negative-amount check and bet update after it.
            break;
        case BET:
            break;
        case RAISE:
            if (amount < 0) {
                SelnolinUtils.error("PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type + "!!!!");
                try {
                    throw new Exception("PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type
                            + "!!!!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            player.addTotalBet(amount, stepId);
            checkAllIn(stepId);
            return;
        case POSTS_ANTE:
            if (amount < 0) {
                SelnolinUtils.error("PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type + "!!!!");
            }
            player.addTotalBet(amount, stepId);
            checkAllIn(stepId);
            return;
        case POSTS_SB:
            if (amount < 0) {
                SelnolinUtils.error("PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type + "!!!!");
            }
            player.addTotalBet(amount, stepId);
            checkAllIn(stepId);
            return;
        case POSTS_BB:
            if (amount < 0) {
                SelnolinUtils.error("PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type + "!!!!");
            }
            player.addTotalBet(amount, stepId);
            checkAllIn(stepId);
            return;
        case POSTS_DEAD_BB:
            if (amount < 0) {
                SelnolinUtils.error("PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type + "!!!!");
            }
            player.addTotalBet(amount, stepId);
            checkAllIn(stepId);
            return;
        // Any other type records nothing on the player.
        default:
            return;
        }
        if (amount < 0) {
            SelnolinUtils.error("PLAYER " + player.getPseudo() + ",AMOUNT NEGATIVE for action type=" + type + "!!!!");
        }
        player.addTotalBet(amount, stepId);
        checkAllIn(stepId);
    }

    private void checkAllIn(PokerVariables.Step step) {
        // Compares the amount with the chips value as read after addTotalBet. The step is passed
        // on, but setAllin does not store it.
        setAllin(getAmount() >= player.getChips(), step);
    }

    public PokerPlayer getPlayer() {
        return player;
    }

    public void setPlayer(PokerPlayer player) {
        this.player = player;
    }

    public HandEventType getEventType() {
        return eventType;
    }

    public void setEventType(HandEventType type) {
        this.eventType = type;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getTchat() {
        return tchat;
    }

    public void setTchat(String tchat) {
        this.tchat = tchat;
    }

    public PokerStep getStep() {
        return step;
    }

    public void setStep(PokerStep step) {
        this.step = step;
    }

    public float getPotSize() {
        return potSize;
    }

    public void setPotSize(float potSize) {
        this.potSize = potSize;
    }

    /**
     * Only calls, bets and raises have a sized amount; posts, folds and checks return false.
     */
    public boolean isAmountable() {
        boolean amountable = false;
        if (getEventType() == HandEventType.CALL) {
            amountable = true;
        } else if (getEventType() == HandEventType.BET) {
            amountable = true;
        } else if (getEventType() == HandEventType.RAISE) {
            amountable = true;
        }
        return amountable;
    }

    /**
     * Returns 0 when the action is not amountable, otherwise a size class from 1 to 5. Preflop
     * example: with a big blind of 2, a raise of 6 is above 1bb and within 5bb, so it is type 3.
     * On later streets, a bet of 30 into this step's pot of 100 is above 25% and within 50%, so it
     * is also type 3. The step must be set for amountable actions.
     */
    public int getAmountType() {
        int amountType = 0;
        if (isAmountable()) {
            if (getStep().getStep() == PokerVariables.Step.PREFLOP) {
                float bb = getStep().getHand().getBigBlindForStat();
                if (getAmount() <= 0.5f * bb) {
                    amountType = 1;
                } else if (getAmount() <= 1.0f * bb) {
                    amountType = 2;
                } else if (getAmount() <= 5.0f * bb) {
                    amountType = 3;
                } else if (getAmount() <= 20.0f * bb) {
                    amountType = 4;
                } else {
                    amountType = 5;
                }
            } else if (getStep().getStep().getId() > PokerVariables.Step.PREFLOP.getId()) {
                float pot = getStep().getHand().getPotSize(getStep().getId());
                if (getAmount() <= 0.05f * pot) {
                    amountType = 1;
                } else if (getAmount() <= 0.25f * pot) {
                    amountType = 2;
                } else if (getAmount() <= 0.5f * pot) {
                    amountType = 3;
                } else if (getAmount() <= 1.0f * pot) {
                    amountType = 4;
                } else {
                    amountType = 5;
                }
            }
        }
        return amountType;
    }

    public boolean isAllin() {
        return allin;
    }

    public void setAllin(boolean allin, PokerVariables.Step step) {
        this.allin = allin;
    }

    /**
     * Hashtable rejects null keys and values; the int and float arguments are boxed, so they are
     * never null.
     */
    public void putAmountsToCall(int seat, float amount) {
        amountsToCall.put(seat, amount);
    }

    public float getAmountsToCall(int seat) {
        if (amountsToCall.containsKey(seat)) {
            return amountsToCall.get(seat);
        }
        return 0;
    }

    public Statistic getStatistic() {
        return statistic;
    }

    public void setStatistic(Statistic statistic) {
        this.statistic = statistic;
    }

    public boolean isCouldRaise() {
        return couldRaise;
    }

    public void setCouldRaise(boolean couldRaise) {
        this.couldRaise = couldRaise;
    }

    public PreflopContext2 getPreflopSecondActionContext() {
        return preflopSecondActionContext;
    }

    public void setPreflopSecondActionContext(PreflopContext2 preflopContext2) {
        this.preflopSecondActionContext = preflopContext2;
    }

}
