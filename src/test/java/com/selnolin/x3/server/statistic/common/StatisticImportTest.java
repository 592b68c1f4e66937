/*
 * Imports a PokerStars cash resource file after TestInstall.updateData, loads the resulting game,
 * and builds a StatisticSummary from the profile configuration of a Helper named "statistics". The
 * statistic service fills that summary for the game, and each statistic is then read back as a
 * StatisticPercentage holding its chances and its times.
 */
package com.selnolin.x3.server.statistic.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnolin.testsupport.ImportRun;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.service.ApplicationService;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerVariables.Money;
import com.selnolin.x3.server.game.GameService;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.statistic.common.StatisticVariables.Statistic;
import com.selnolin.x3.server.statistic.common.StatisticVariables.StatisticMethod;

import org.junit.jupiter.api.Test;

/**
 * Hands imported as the program imports them give the hero's statistics through the statistic
 * service (HUD method "session hands") and the statistic definitions: a flop c-bet in one of the two
 * hands he raised before the flop, a showdown in one of the four hands he played after the flop, and
 * money put in before the flop in three of his four hands, the big blind he checked among them.
 */
class StatisticImportTest {

	@Test
	void importedHandsGiveContinuationBetAndShowdown() throws Exception {
		TestInstall.updateData();
		GameService games = SelnolinApplication.getGameService();
		ImportRun.importResource("/hands/pokerstars-cash-stats.txt", "hands/HH20240210 Pollux III.txt");
		// getGameId looks up the id of the game the import stored, and getGame loads it as the
		// PokerGame that the service reads.
		PokerGame game = games.getGame(games.getGameId(RoomType.POKERSTARS, 3000000000010L, 2), 0, 2);

		Helper helper = new Helper("statistics");
		// The helper gets a DataConfiguration for each of the four types, each built against the
		// helper itself; only the profile configuration is handed to the summary.
		for (String type : new String[] { "hud", "profile", "notes", "categories" }) {
			helper.setDataConfiguration(type, new DataConfiguration(helper, type));
		}
		// The helper's money filter is set to play money, and the summary is set to session type 2
		// and to the session-hands method.
		helper.setFilter("current_money", Money.PLAYMONEY.getId());
		StatisticSummary summary = new StatisticSummary("test");
		summary.setDataConfiguration(helper.getDataConfiguration("profile"));
		summary.setSessionType(2);
		summary.setOverrideMethod(StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS);
		// statistics are read once the program is signed in, which SelnolinWindow marks so
		ApplicationService application = SelnolinApplication.getApplicationService();
		// The previous inited flag is kept and put back in the finally block, so later tests see
		// it unchanged even when the statistic call throws.
		boolean inited = application.isInited();
		application.setInited(true);
		try {
			SelnolinApplication.getStatisticService().setPlayerStatisticsSummary(summary, game, true);
		} finally {
			application.setInited(inited);
		}

		// Each percentage is looked up through a new StatisticConfiguration for the statistic;
		// getNbPossibleTimes gives the chances and getNbTimes the times taken.
		StatisticPercentage cbet = summary.getPercentage(new StatisticConfiguration(Statistic.continuationBetPostflop));
		assertEquals(2, cbet.getNbPossibleTimes());
		assertEquals(1, cbet.getNbTimes());
		StatisticPercentage showdown = summary.getPercentage(new StatisticConfiguration(Statistic.WTSD));
		assertEquals(4, showdown.getNbPossibleTimes());
		assertEquals(1, showdown.getNbTimes());
		StatisticPercentage vpip = summary.getPercentage(new StatisticConfiguration(Statistic.Vpip));
		assertEquals(4, vpip.getNbPossibleTimes());
		assertEquals(3, vpip.getNbTimes());
	}
}
