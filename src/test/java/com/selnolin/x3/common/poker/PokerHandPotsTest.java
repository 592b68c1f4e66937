/*
 * Builds small showdown hands by hand and checks three things: how PokerHand splits invested money
 * into pots and nets them against the hero, which seats show up in the showdown percentages, and
 * that a step still counts an action whose player was never seated in the hand. The BeforeAll hook
 * prepares the install folder once, before any PokerHand loads. showdownPlayer seats a player who
 * invested preflop and was present on every street through showdown, so every seat it creates
 * counts as live at showdown.
 */
package com.selnolin.x3.common.poker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.common.poker.PokerVariables.GameVariant;
import com.selnolin.x3.common.poker.PokerVariables.Step;
import com.selnolin.x3.server.statistic.common.StatisticVariables.HandEventType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PokerHandPotsTest {

    @BeforeAll
    static void install() throws Exception {
        // PokerHand reads params.properties from the install folder when it loads
        TestInstall.prepare();
    }

    /**
     * The invested amount is booked as a single preflop total bet, so the seat's whole
     * contribution to the pots equals it. The four at-street flags mark the seat as present from
     * the flop through showdown.
     */
    private static PokerPlayer showdownPlayer(PokerHand hand, int seat, String cards, float invested) {
        PokerPlayer player = new PokerPlayer();
        player.setCards(Cards.of(cards));
        player.addTotalBet(invested, Step.PREFLOP);
        player.setAtFlop(true);
        player.setAtTurn(true);
        player.setAtRiver(true);
        player.setAtShowDown(true);
        hand.setPlayer(seat, player);
        return player;
    }

    @Test
    void sidePotGoesToTheBestHandAmongItsSeats() {
        PokerHand hand = new PokerHand();
        hand.setGameVariant(GameVariant.NO_LIMIT_HOLD_EM);
        hand.setCards(Cards.of("2c7s9dJhQd"));
        PokerPlayer allIn = showdownPlayer(hand, 1, "AhAd", 10);
        PokerPlayer second = showdownPlayer(hand, 2, "KcKd", 30);
        PokerPlayer hero = showdownPlayer(hand, 3, "3h4h", 30);
        hand.setHero(hero);

        // The hero is set before this call and the nets are read only after it. Seats 2 and 3 put
        // in 20 more than seat 1, which is what produces a side pot that seat 1 cannot win.
        hand.createHandPotsWithEquities();

        // main pot 3 x 10 to the aces, side pot 2 x 20 to the kings: the hero loses 10 and 20
        assertEquals(10f, hand.getVsHeroNet(allIn), 0.001);
        assertEquals(20f, hand.getVsHeroNet(second), 0.001);
    }

    @Test
    void showdownPercentagesAreReadFromTheLastPlayedStreet() {
        PokerHand hand = new PokerHand();
        hand.setGameVariant(GameVariant.NO_LIMIT_HOLD_EM);
        hand.setCards(Cards.of("2c7s9dJhQd"));
        showdownPlayer(hand, 1, "AhAd", 10).setPseudo("aces");
        showdownPlayer(hand, 2, "KcKd", 10).setPseudo("kings");

        // No hero is set and no pots are built here, yet both showdown seats must still give an
        // entry for SHOWDOWN.
        assertEquals(2, hand.getPercents(Step.SHOWDOWN).size());
    }

    @Test
    void actionOfAPlayerMissingFromTheHandIsStillCounted() {
        PokerHand hand = new PokerHand();
        hand.setGameVariant(GameVariant.NO_LIMIT_HOLD_EM);
        PokerPlayer stranger = new PokerPlayer();
        stranger.setPseudo("stranger");
        stranger.setSeat(2);
        PokerStep step = new PokerStep(Step.PREFLOP, hand);
        PokerAction call = new PokerAction(stranger, HandEventType.CALL, 2, Step.PREFLOP);
        call.setStep(step);

        // The stranger only has seat 2 and is never passed to hand.setPlayer, so the assertion
        // requires that handling its call still gives it a position.
        step.makeStatOfPokerAction(call);

        assertNotNull(stranger.getPosition());
    }
}
