package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.DataTabConfiguration;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.statistic.common.PourcentageOmaha;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.commons.dbutils.DbUtils;

/**
 * One-off data updates; each is keyed by a marker in the parameters service and is skipped once
 * that marker exists.
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables, FilterVariables, ResultsVariables {

	private void checkInheritedZonesV2_1273() {
		if (!SelnolinApplication.getParametersService().updateExists("checkInheritedZonesV2_1273")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1273]");
			int nbTabs = 0;
			int nbStats = 0;
			int nbInfos = 0;
			try {
				for (int tab : new int[]{6, 10}) {
					for (Helper helper : SelnolinApplication.getHUDService().getHelpers(tab)) {
						boolean changed = false;
						for (DataConfiguration dataConfiguration : helper.getDataConfigurations().values()) {
							for (DataTabConfiguration tabConfiguration : dataConfiguration.getDataTabConfigurations()) {
								List<StatisticConfiguration> stats = tabConfiguration.getAllStatisticConfigurations();
								// A tab whose zoned stats all share one capped maximum is reset to the neutral zones
								Zone inherited = null;
								boolean uniform = true;
								int nbZoned = 0;
								for (StatisticConfiguration stat : stats) {
									if (stat.getStatistic().getStatisticType() == StatisticType.INFOS) continue;
									nbZoned++;
									// A stat counts as capped when it starts at ZONE_3 and does
									// not end at ZONE_150_PLUS, and every capped stat must share
									// the first one's max; any other zoned stat ends the scan.
									if (stat.getZoneMin() == Zone.ZONE_3 && stat.getZoneMax() != Zone.ZONE_150_PLUS && (inherited == null || inherited == stat.getZoneMax())) {
										inherited = stat.getZoneMax();
									} else {
										uniform = false;
										break;
									}
								}
								// A lone capped stat is kept, as two zoned stats are needed. If
								// the scan broke early nbZoned is partial, but uniform is already
								// false. Example: three stats all from ZONE_3 to the same max are
								// reset and add 3 to nbStats.
								if (uniform && nbZoned >= 2) {
									SelnolinUtils.error("INHERITED ZONES v2-1273 : " + helper.getName() + " / " + dataConfiguration.getDataType() + " / " + tabConfiguration.getName() + " : " + nbZoned + " stat(s) capped at " + inherited);
									for (StatisticConfiguration stat : stats) {
										if (stat.getStatistic().getStatisticType() != StatisticType.INFOS) {
											stat.setZoneMin(Zone.ZONE_3);
											stat.setZoneMax(Zone.ZONE_150_PLUS);
										}
									}
									nbStats += nbZoned;
									nbTabs++;
									changed = true;
								}
								// INFOS stats are reset whether or not the tab was uniform, and
								// counted only when they actually differed.
								for (StatisticConfiguration stat : stats) {
									if (stat.getStatistic().getStatisticType() == StatisticType.INFOS &&
											(stat.getZoneMin() != Zone.ZONE_3 || stat.getZoneMax() != Zone.ZONE_150_PLUS)) {
										stat.setZoneMin(Zone.ZONE_3);
										stat.setZoneMax(Zone.ZONE_150_PLUS);
										nbInfos++;
										changed = true;
									}
								}
							}
						}
						if (changed) SelnolinApplication.getHUDService().updateHelper(helper);
					}
				}
				SelnolinUtils.error("INHERITED ZONES v2-1273 : " + nbStats + " stat(s) on " + nbTabs + " tab(s) and " + nbInfos + " info(s) reset to the neutral zones");
				SelnolinApplication.getParametersService().addUpdate("checkInheritedZonesV2_1273", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	private void checkZonesV2_67() {
		if (SelnolinApplication.getParametersService().updateExists("checkZonesV2_67")) {
			return;
		}
		// Nothing is caught in this method: a failure propagates and leaves the marker unset, so
		// the whole check repeats.
		SelnolinUtils.info("checkZonesV2_67");
		for (Helper hud : SelnolinApplication.getHUDService().getHelpers(6)) {
			DataConfiguration[] configs = new DataConfiguration[]{
					hud.getDataConfiguration("hud"),
					hud.getDataConfiguration("notes"),
					hud.getDataConfiguration("categories")};
			int nbStats = 0;
			int nbCapped = 0;
			Zone lastZone = null;
			for (DataConfiguration config : configs) {
				List<StatisticConfiguration> stats = config.getAllTabsStatisticConfigurations();
				for (StatisticConfiguration stat : stats) {
					if (stat.getStatistic().getStatisticType() != StatisticType.INFOS && stat.getStatistic().getStatisticType() != StatisticType.ALL) {
						nbStats++;
						if (stat.getZoneMin() == Zone.ZONE_3 && stat.getZoneMax() != Zone.ZONE_150_PLUS) {
							if (lastZone == null) {
								lastZone = stat.getZoneMax();
							} else {
								SelnolinUtils.info("HUD " + hud.getName() + ": " + stat.getId() + " is not compliant");
							}
							if (stat.getZoneMax() == lastZone) nbCapped++;
						}
					}
				}
			}
			SelnolinUtils.info("HUD " + hud.getName() + ": " + nbStats + "/ " + nbCapped + " capped ");
			// Counting spans all tabs of the three configurations together, ignoring INFOS and
			// ALL. This is also true with no zoned stats (0 == 0), and the helper is then saved
			// unchanged.
			if (nbCapped == nbStats) {
				for (DataConfiguration config : configs) {
					List<StatisticConfiguration> stats = config.getAllTabsStatisticConfigurations();
					for (StatisticConfiguration stat : stats) {
						if (stat.getStatistic().getStatisticType() != StatisticType.INFOS && stat.getStatistic().getStatisticType() != StatisticType.ALL) {
							stat.setZoneMin(Zone.ZONE_3);
							stat.setZoneMax(Zone.ZONE_150_PLUS);
						}
					}
				}
				SelnolinUtils.info("HUD " + hud.getName() + ": " + nbStats + "/ " + nbCapped + " capped > updating");
				SelnolinApplication.getHUDService().updateHelper(hud);
			}
		}
		// Profile helpers follow the same all-capped rule, using only their "profile"
		// configuration.
		for (Helper profile : SelnolinApplication.getHUDService().getHelpers(10)) {
			DataConfiguration[] configs = new DataConfiguration[]{profile.getDataConfiguration("profile")};
			int nbStats = 0;
			int nbCapped = 0;
			Zone lastZone = null;
			for (DataConfiguration config : configs) {
				List<StatisticConfiguration> stats = config.getAllTabsStatisticConfigurations();
				for (StatisticConfiguration stat : stats) {
					if (stat.getStatistic().getStatisticType() != StatisticType.INFOS && stat.getStatistic().getStatisticType() != StatisticType.ALL) {
						nbStats++;
						if (stat.getZoneMin() == Zone.ZONE_3 && stat.getZoneMax() != Zone.ZONE_150_PLUS) {
							if (lastZone == null) lastZone = stat.getZoneMax();
							if (stat.getZoneMax() == lastZone) nbCapped++;
						}
					}
				}
			}
			SelnolinUtils.info("PROFILE " + profile.getName() + ": " + nbStats + "/ " + nbCapped + " capped ");
			if (nbCapped == nbStats) {
				for (DataConfiguration config : configs) {
					List<StatisticConfiguration> stats = config.getAllTabsStatisticConfigurations();
					for (StatisticConfiguration stat : stats) {
						if (stat.getStatistic().getStatisticType() != StatisticType.INFOS && stat.getStatistic().getStatisticType() != StatisticType.ALL) {
							stat.setZoneMin(Zone.ZONE_3);
							stat.setZoneMax(Zone.ZONE_150_PLUS);
						}
					}
				}
				SelnolinUtils.info("PROFILE " + profile.getName() + ": " + nbStats + "/ " + nbCapped + " capped > updating");
				SelnolinApplication.getHUDService().updateHelper(profile);
			}
		}
		// Written only after both HUD and profile helpers went through.
		SelnolinApplication.getParametersService().addUpdate("checkZonesV2_67", true);
	}

	private void checkOmahaGroupsV2_938() {
		if (!SelnolinApplication.getParametersService().updateExists("checkOmahaGroupsV2_938")) {
			SelnolinUtils.info("checkOmahaGroupsV2_938");
			SelnolinWindow.getWindow().splash.setProgressText("Omaha hand groups correction");
			Connection conn = null;
			PreparedStatement pstmtSelect = null;
			PreparedStatement pstmtUpdate = null;
			ResultSet resCheck = null;
			int total = 0;
			String[] hands_tables = {"hands_summaries_v2_h1", "hands_summaries_v2_h2", "hands_summaries_v2_o1", "hands_summaries_v2_o2"};
			try {
				conn = getConnection("checkSQL");
				// This pass only sizes the progress text. A table that fails here is left out of
				// the total but is still updated below.
				for (String hands_table : hands_tables) {
					try {
						pstmtSelect = conn.prepareStatement("SELECT COUNT(HOLECARDS_VALUE) from " + hands_table + " WHERE VARIANT>3");
						resCheck = pstmtSelect.executeQuery();
						resCheck.next();
						total += resCheck.getInt(1);
					} catch (Exception e) {
						e.printStackTrace();
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						DbUtils.close(resCheck);
						DbUtils.close(pstmtSelect);
					}
				}
				SelnolinUtils.info("nb hands to update:" + total);
				SelnolinWindow.getWindow().splash.setProgressText("Omaha hand groups correction 0 / " + total);
				int managed = 0;
				for (String hands_table : hands_tables) {
					try {
						pstmtSelect = conn.prepareStatement("SELECT ID,HOLECARD1,HOLECARD2 from " + hands_table + " WHERE VARIANT>3");
						pstmtUpdate = conn.prepareStatement("UPDATE " + hands_table + " SET GROUP_HOLECARDS=? WHERE ID=?");
						resCheck = pstmtSelect.executeQuery();
						while (resCheck.next()) {
							int id = resCheck.getInt(1);
							List<PokerCard> playerCards = new ArrayList<>();
							int cardNum1 = resCheck.getInt(2);
							int cardNum2 = resCheck.getInt(3);
							// Omaha hole cards are stored two per column
							if (cardNum1 < 100) {
								playerCards.add(new PokerCard(cardNum1));
								playerCards.add(new PokerCard(cardNum2));
							} else {
								playerCards.add(new PokerCard(cardNum1 / 100));
								playerCards.add(new PokerCard(cardNum1 % 100));
								playerCards.add(new PokerCard(cardNum2 / 100));
								playerCards.add(new PokerCard(cardNum2 % 100));
							}
							int startingHand = PourcentageOmaha.getPLOHandRanks(playerCards);
							pstmtUpdate.setInt(1, startingHand);
							pstmtUpdate.setInt(2, id);
							// Rows are updated one at a time, and managed counts only rows whose
							// update returned.
							pstmtUpdate.executeUpdate();
							managed++;
							SelnolinWindow.getWindow().splash.setProgressText("Omaha hand groups correction " + managed + " / " + total);
						}
					} catch (Exception e) {
						e.printStackTrace();
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						DbUtils.closeQuietly(resCheck);
						DbUtils.closeQuietly(pstmtSelect);
						DbUtils.closeQuietly(pstmtUpdate);
					}
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(resCheck);
				DbUtils.closeQuietly(pstmtSelect);
				DbUtils.closeQuietly(pstmtUpdate);
				DbUtils.closeQuietly(conn);
			}

			// Reached even when the connection or some tables failed, because every error is
			// caught above, so the correction runs at most once.
			SelnolinApplication.getParametersService().addUpdate("checkOmahaGroupsV2_938", true);
			SelnolinWindow.getWindow().splash.setProgressText("");
		}
	}

	private void addMttChipsNet() {
		if (!SelnolinApplication.getParametersService().updateExists("mttChipsNetV2_1344")) {
			SelnolinUtils.info("mttChipsNetV2_1344");
			SelnolinWindow.getWindow().splash.setProgressText("Mtt chips net");
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");
				try {
					// Existing rows get 0 through the default. If the column already exists, the
					// error is only printed and the next table is still altered.
					pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_h1 ADD CHIPS_NET FLOAT DEFAULT 0 NOT NULL");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					DbUtils.closeQuietly(pstmt);
				}
				try {
					pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_o1 ADD CHIPS_NET FLOAT DEFAULT 0 NOT NULL");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					DbUtils.closeQuietly(pstmt);
				}
				// Set even when both ALTERs failed; only a failure outside them, such as getting
				// the connection, leaves it unset.
				SelnolinApplication.getParametersService().addUpdate("mttChipsNetV2_1344", true);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the statement before the connection; the null result set is skipped.
				DbUtils.closeQuietly(conn, pstmt, null);
			}
		}
	}

	private void checkReplayerButtonPositionsV2_503() {
		if (!SelnolinApplication.getParametersService().updateExists("checkReplayerButtonPositionsV2_503")) {
			try {
				String positions = I18NManager.getResource("replayer-v2-503.properties");
				Properties props = new Properties();
				props.load(new StringReader(positions));
				// Properties enumerates keys in no fixed order, so the written keys must not
				// depend on each other.
				Enumeration<Object> keys = props.keys();
				while (keys.hasMoreElements()) {
					String key = keys.nextElement().toString();
					String value = props.getProperty(key);
					SelnolinUtils.info("updating " + key + ":" + value);
					SelnolinApplication.getParametersService().updateProperty(key, value);
				}
				SelnolinUtils.info("updating replayer button positions v2_503");
				// Reached only when every key was written; a failure keeps the marker unset, and
				// all keys are reapplied next time.
				SelnolinApplication.getParametersService().addUpdate("checkReplayerButtonPositionsV2_503", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void addKOsTableV2_591() {
		if (!SelnolinApplication.getParametersService().updateExists("addKOsTablesV2_591")) {
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
				conn = getConnection("addKOsTableV2_591");
				// Each statement runs on its own: a failing one does not stop the next
				try {
					// Dropping first discards earlier tournaments_ko rows, so the create below
					// starts from an empty table.
					pstmtUpdate = conn.prepareStatement("DROP TABLE `tournaments_ko` IF EXISTS;");
					pstmtUpdate.execute();
				} catch (Exception e) {
				} finally {
					try {
						// If prepareStatement failed, this closes the previous, already closed
						// statement or throws on null; either way the error is swallowed.
						pstmtUpdate.close();
					} catch (Exception e) {
					}
				}
				try {
					pstmtUpdate = conn.prepareStatement("CREATE TABLE `tournaments_ko` (\r\n" +
							"  ID         bigint AUTO_INCREMENT NOT NULL,\r\n" +
							"  SID        int NOT NULL,\r\n" +
							"  TID        int NOT NULL,\r\n" +
							"  HAND_NUM   bigint NOT NULL,\r\n" +
							"  PSEUDO     varchar(52) CHARACTER SET `utf8` COLLATE `utf8_unicode_ci` NOT NULL,\r\n" +
							"  `AGAINST`  varchar(52) CHARACTER SET `utf8` COLLATE `utf8_unicode_ci` NOT NULL,\r\n" +
							"  AMOUNT     float(2) NOT NULL,\r\n" +
							"  /* Keys */\r\n" +
							"  PRIMARY KEY (`id`)\r\n" +
							") ENGINE = MyISAM;");
					pstmtUpdate.execute();
				} catch (Exception e) {
				} finally {
					try {
						pstmtUpdate.close();
					} catch (Exception e) {
					}
				}

				try {
					// The unique index spans every column except ID, so an identical KO row cannot
					// be stored twice.
					pstmtUpdate = conn.prepareStatement("CREATE UNIQUE INDEX `tournaments_ko_index`\r\n" +
							"  ON `tournaments_ko`\r\n" +
							"  (SID, TID, HAND_NUM, PSEUDO, `AGAINST`, AMOUNT);");
					pstmtUpdate.execute();
				} catch (Exception e) {
				} finally {
					try {
						pstmtUpdate.close();
					} catch (Exception e) {
					}
				}

				try {
					pstmtUpdate = conn.prepareStatement("CREATE INDEX `tournaments_ko_sid_tid`\r\n" +
							"  ON `tournaments_ko`\r\n" +
							"  (SID, TID);");
					pstmtUpdate.execute();
				} catch (Exception e) {
				} finally {
					try {
						pstmtUpdate.close();
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					// Closing again has no effect on a closed JDBC statement, and a null one
					// throws into the empty catch.
					pstmtUpdate.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			// Written even if every statement failed, because their errors are swallowed.
			SelnolinApplication.getParametersService().addUpdate("addKOsTablesV2_591", true);
		}
		// Separate marker, so databases that already ran the block above still get TID widened to
		// bigint; a new database creates it as int and widens it here.
		if (!SelnolinApplication.getParametersService().updateExists("addKOsTablesV2_591_bugfix")) {
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
				conn = getConnection("addKOsTablesV2_591_bugfix");
				try {
					pstmtUpdate = conn.prepareStatement("ALTER TABLE `tournaments_ko` MODIFY TID bigint NOT NULL;");
					pstmtUpdate.execute();
				} catch (Exception e) {
				} finally {
					try {
						pstmtUpdate.close();
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmtUpdate.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("addKOsTablesV2_591_bugfix", true);
		}
	}
}
