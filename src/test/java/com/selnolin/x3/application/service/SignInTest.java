/*
 * Signs the demo account in through CloudStandins.login, then checks the licence mode and the
 * tournament limit for a real and a play-money currency. It then tries a wrong password on its own
 * thread, answers the error dialog through Panes and checks that the service is no longer logged
 * in.
 */
package com.selnolin.x3.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.testsupport.CloudStandins;
import com.selnolin.testsupport.Panes;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerVariables.Currency;
import com.selnolin.x3.i18n.I18NManager;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/**
 * Sign-in against the account stand-in, as LoginPanel.doLogin calls it, and the licence limits
 * that follow from its answer.
 */
class SignInTest {

	@Test
	void goodPairLogsInExpiredAndWrongPairIsRefused() throws Exception {
		ApplicationService service = CloudStandins.login();
		assertTrue(service.isLogged());
		// The test expects mode 2 for the demo account, and the limit checks below follow from it.
		assertEquals(2, service.getModeLicense());

		// an expired licence imports play-money tournaments only
		assertFalse(SelnolinApplication.getGameService().checkLimitMTT(tournament(Currency.EURO, 10f), false));
		assertTrue(SelnolinApplication.getGameService().checkLimitMTT(tournament(Currency.PLAYMONEY, 10f), false));

		// a wrong pair is refused with the message of the answer's code
		Thread login = new Thread(() -> service.checkAuthentication(CloudStandins.PSEUDO, "wrong", true, false, "LoginPanel.start"));
		login.start();
		JOptionPane pane = Panes.next();
		assertEquals(I18NManager.getMessage("login_dialog.messages.0"), pane.getMessage());
		Panes.answer(pane, JOptionPane.OK_OPTION);
		login.join(30000);
		assertFalse(service.isLogged());
	}

	/**
	 * Builds a bare game with only the currency and the buy-in with rake set, the two fields
	 * checked by the limit test above.
	 */
	private static PokerGame tournament(Currency currency, float buyIn) {
		PokerGame game = new PokerGame("");
		game.setCurrency(currency);
		game.setBuyInWithRake(buyIn);
		return game;
	}
}
