package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.HoleCards;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Startup data and schema migrations, reporting progress on the splash window; string literals are
 * SQL and parameter keys, so "nls" warnings are silenced for the whole class.
 */
@SuppressWarnings("nls")
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables,
		MysqlVariables, FilterVariables, ResultsVariables {

	/**
	 * Runs every startup check one after another in this fixed order; nothing here stops the
	 * sequence, so a later check runs whatever happened in an earlier one.
	 */
	private void checkNewTickets() {
		
		this.addZones();

		this.updateFinishGroups();

		this.checkPartyGamingHyperTurdoV2_220();
		this.checkWinamaxDeglingosHyperTurboV2_208();
		this.checkWinamaxReentryAndDeepstackV2_202();
	
		this.migrateSessionsWithWrongEntrees_v2_190();
		
		this.checkIGamingHyperTurboV2_266();
		
		this.checkIGamingSpecialFormatsEntreesV2_267();
		this.checkWrongLimitsV2_163();
		this.checkWinamaxKOSpecialtyV2_325();
		
		this.checkIGamingSpecialFormatsV2_155();
		this.checkIPokerSpecialtyV2_268();
		this.addNewZonesV2_480();
		this.checkReplayerButtonPositionsV2_503();
		
		this.addKOsTableV2_591();
		
		this.updateAAvsAKPercentageV2_695();
		this.updateHudT();
		this.deleteNewsHistoryTable();
		this.deleteProcessedTable();
		this.updateGameSessions();
		this.updateGameLastHandPercentages();
		this.updateHudLock();
		this.updateWinamaxBounties();
		this.updateNotesLength();
		this.checkNotesByModuleV2_813();
		
		this.checkZonesV2_67();
		this.checkInheritedZonesV2_1273();
		this.checkOmahaGroupsV2_938();
		this.addMttChipsNet();
		this.updateFinishCategories();
		
		this.createAliases();
		this.checkWinamaxMysteryKOSpecialtyV2_1286();
		this.checkWinamaxSpaceKOSpecialtyV2_1377();

		this.winamaxBonusv2_1098();
		this.checkCouldntRaisev2_1423();
		this.updateGameStartingStack();
		
		this.checkWinamaxShortTrackSpecialtyV2_1537();
		this.checkHandsLimitDetailsV2_1543();
		this.checkIPokerReentriesV2_1527();
		this.checkUnknownPlayersV2_1545();
		this.checkPowerPathTicketsV2_1506();
		this.checkWipedSummariesV2_1611();
		
		this.checkBetclicSatellitesV2_1551();
		this.checkTournamentFilterModelsV2_1552();
		this.checkGameNbPlayersFiltersV2_1461();

		
		this.checkPlayerHandCountersV2_1548();
		this.checkHandInfosV2_1501();
		
		this.checkOldFilters();
		
		this.checkVilainViewsSchemaV2_1558();
		this.checkVilainViews();
		this.checkVilainViewsV2_1550();
		this.checkVilainIdsV2_1550();
		this.checkShowdownVilainsV2_986();
		this.checkSummaryOptions();
				
		this.checkTotalRake();
		this.createInvestData();
		
	}
	
	private void updateTournamentsType() {
		
		// tournaments types updates
		if (!SelnolinApplication.getParametersService().updateExists("special_type_2.0.1.4")) {
			
			// Post-increment in the calls below shows the value before counting, so the twelve
			// updates display 1 through 12 of 12; total must match the number of UPDATE
			// statements.
			int nbManaged = 1;
			int total = 12;
			
			// Shown before the connection opens; the first update repeats the same "1 of 12".
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + total));

			Connection conn = null;
			PreparedStatement pstmt = null;
			String sql = null;
			
			try {

				conn = this.getConnection("checkSQL");

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				// Each rule is applied to both TOURNAMENTS_V2_H1 and TOURNAMENTS_V2_o1 with the
				// same condition; every update sets a constant, so running it again leaves the
				// same result.
				sql = "UPDATE TOURNAMENTS_V2_H1 SET SPECIAL_TYPE=" + GameSpecialty.DON_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.POKERSTARS + " AND NAME LIKE '%Fifty50%'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_o1 SET SPECIAL_TYPE=" + GameSpecialty.DON_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.POKERSTARS + " AND NAME LIKE '%Fifty50%'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				// 'Step %' matches only names starting with "Step" followed by a space, unlike the
				// anywhere-match used for Fifty50.
				sql = "UPDATE TOURNAMENTS_V2_H1 SET SPECIAL_TYPE=" + GameSpecialty.STEPS_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.POKERSTARS + " AND NAME LIKE 'Step %'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_o1 SET SPECIAL_TYPE=" + GameSpecialty.STEPS_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.POKERSTARS + " AND NAME LIKE 'Step %'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_H1 SET SPECIAL_TYPE=" + GameSpecialty.DON_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.WINAMAX + " AND NAME LIKE 'Double or Nothing%'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_o1 SET SPECIAL_TYPE=" + GameSpecialty.DON_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.WINAMAX + " AND NAME LIKE 'Double or Nothing%'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_H1 SET SPECIAL_TYPE=" + GameSpecialty.STEPS_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.WINAMAX + " AND NAME LIKE 'Révolution - %'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_o1 SET SPECIAL_TYPE=" + GameSpecialty.STEPS_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.WINAMAX + " AND NAME LIKE 'Révolution - %'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_H1 SET SPECIAL_TYPE=" + GameSpecialty.DON_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.PARTYGAMING + " AND NAME LIKE 'Quitte ou Double %'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_o1 SET SPECIAL_TYPE=" + GameSpecialty.DON_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.PARTYGAMING + " AND NAME LIKE 'Quitte ou Double %'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_H1 SET SPECIAL_TYPE=" + GameSpecialty.DON_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.IGAMING + " AND NAME LIKE 'Quitte ou Double %'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_o1 SET SPECIAL_TYPE=" + GameSpecialty.DON_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.IGAMING + " AND NAME LIKE 'Quitte ou Double %'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();
				
				// Reached only when all twelve updates succeeded; after an exception the key stays
				// unset and the whole block runs again on the next start.
				SelnolinApplication.getParametersService().addUpdate("special_type_2.0.1.4", true);
				
			}

			catch (Exception e) {

				SelnolinUtils.error(e.getMessage(), e);

			}

			finally {

				// pstmt or conn is null when the connection could not be opened; the resulting
				// exception is swallowed with any close error.
				try { pstmt.close(); } catch (Exception e) {}
				try { conn.close(); } catch (Exception e) {}

			}
			
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);

			// Recorded whenever this block runs, whether or not the updates above succeeded.
			SelnolinApplication.getParametersService().addUpdate("struct_ipoker_1.2.5", true);
			
		}
		
		
	}

	/**
	 * Fills HOLE_CARDS.NEWID with a 1-based position: the named hand groups first in the order
	 * listed, then every remaining combination.
	 */
	private void updateTableHoleCards() {

		// renumber hole cards into the NEWID column
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = null;

		try {
			
			conn = this.getConnection("addSitesCom");

			try {
				
				// add the NEWID column
				pstmt = conn.prepareStatement("ALTER TABLE HOLE_CARDS  ADD NEWID int NOT NULL DEFAULT '0'");
				// Fails when NEWID already exists; the error is logged, initCards below is
				// skipped, and renumbering still goes ahead.
				pstmt.execute();
				pstmt.close();

				// re-initialise cards
				SelnolinApplication.getGameService().initCards();
				
			}
			
			catch (Exception e) {
				
				SelnolinUtils.error(e.getMessage(), e);
				
			}
			
			Hashtable<Integer, Integer> newValues = new Hashtable<Integer, Integer>();
			
			List<Integer> allCards = new ArrayList<Integer>();
			for (int cards : cards_AA_KK) { allCards.add(cards); }
			for (int cards : cards_AK_QQ_JJ) { allCards.add(cards); }
			for (int cards : cards_AQ_AJ_AT_KQ) { allCards.add(cards); }
			for (int cards : cards_KJ_KT_QJ_QT_JT) { allCards.add(cards); }
			for (int cards : cards_TT_99_88_77) { allCards.add(cards); }
			for (int cards : cards_66_55_44_33_22) { allCards.add(cards); }
			for (int cards : cards_A9_A2_S) { allCards.add(cards); }
			for (int cards : cards_K9_K2_S) { allCards.add(cards); }
			for (int cards : cards_Q9_Q8_J9_J8_T9_T8_98_S) { allCards.add(cards); }
			for (int cards : cards_97_87_86_76_75_65_54_S) { allCards.add(cards); }
			for (int cards : cards_A9_A2_O) { allCards.add(cards); }
			for (int cards : cards_K9_K2_O) { allCards.add(cards); }
			for (int cards : cards_Q9_Q8_J9_J8_T9_T8_98_O) { allCards.add(cards); }

			// Every card2 greater than card1 within 1..13, 78 combinations; contains() skips
			// values already listed, so each keeps its first position.
			for (int card1 = 13 ; card1 >= 1 ; card1--) {
				for (int card2 = 13 ; card2 > card1 ; card2--) {
					HoleCards holes = new HoleCards(card1, card2);
					if (!allCards.contains(holes.getValue())) {
						allCards.add(holes.getValue());
					}
				}
			}
			
			// Every card1 in 26..14 against every card2 in 13..1, 169 combinations, with the same
			// duplicate skip.
			for (int card1 = 26 ; card1 >= 14 ; card1--) {
				for (int card2 = 13 ; card2 >= 1 ; card2--) {
					HoleCards holes = new HoleCards(card1, card2);
					if (!allCards.contains(holes.getValue())) {
						allCards.add(holes.getValue());
					}
				}
			}
			
			// The first value of cards_AA_KK gets 1. The key is the value of the HoleCards looked
			// up, so two entries with the same value keep the later, higher index.
			int index = 0;
			for (int cards : allCards) {
				HoleCards holes = SelnolinApplication.getGameService().getHoleCards(cards);
				newValues.put(holes.getValue(), ++index);
			}
			
			try {
				
				// write the new ids
				sql = "UPDATE HOLE_CARDS SET NEWID=? where ID=?";
				pstmt = conn.prepareStatement(sql);
				
				// Hashtable order is arbitrary, which is harmless because each row update is
				// independent of the others.
				Iterator<Integer> it = newValues.keySet().iterator();
				while (it.hasNext()) {
					int oldValue = it.next();
					int newValue = newValues.get(oldValue);
					pstmt.setInt(1, newValue);
					pstmt.setInt(2, oldValue);
					pstmt.addBatch();
				}
				// Rows whose ID is not a key keep NEWID at its default of 0.
				pstmt.executeBatch();
				
			}
			
			catch (Exception e) {
				
				SelnolinUtils.error(e.getMessage(), e);
				
			}

		}

		catch (Exception e) {

			SelnolinUtils.error(e.getMessage(), e);

		}

		finally {

			// pstmt may still be the already closed ALTER statement or null; close errors are
			// ignored.
			try { pstmt.close(); } catch (Exception e) {}
			try { conn.close(); } catch (Exception e) {}

		}

		// reinit cards after the update
		SelnolinApplication.getGameService().initCards();
		
	}
	
	
}
