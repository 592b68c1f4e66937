package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.xsync.XSyncTables;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import com.selnolin.x3.server.utils.ZipUtils;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.apache.commons.dbutils.DbUtils;

/**
 * Holds the integrity checks and one-time schema and data migrations run against the local
 * database. Each migration is guarded by a marker in the parameters service so it is skipped once
 * recorded.
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables,
		MysqlVariables, FilterVariables, ResultsVariables {

	private final IDataRepository repository;

	/**
	 * Vérifie toutes les tables et les réparent si nécessaire
	 */
	private void checkingAllTablesV1() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			final String[] tables = new String[]{
					"actions",
					"cards",
					"currency",
					"currency_conversion",
					"hands",
					"hands_summaries",
					"hand_ranks",
					"hole_cards",
					"limits",
					"news",
					"players",
					"players_statistics_value",
					"players_temp",
					"preferences",
					"sites",
					"sites_folders",
					"tournaments",
					"tournaments_logs",
					"tournaments_summaries",
					"stats",
					"modifs_user",
					"global_sessions",
					"name_tournament_ps",
			};
			final String[] columns = new String[]{
					"id",//"actions",
					"id",//"cards",
					"id",//"currency",
					"*",//"currency_conversion",
					"id",//"hands",
					"id",//"hands_summaries",
					"id",//"hand_ranks",
					"id",//"hole_cards",
					"id",//"limits",
					"id",//"news",
					"id",//"players",
					"player_id",//"players_statistics_value",
					"pseudo",//"players_temp",
					"id",//"preferences",
					"id",//"sites",
					"id",//"sites_folders",
					"id",//"tournaments",
					"hand_id",//"tournaments_logs",
					"player_id",//"tournaments_summaries",
					"statid",//"stats",
					"tournament_id",//"modifs_user",
					"id",//"global_sessions",
					"tournament_id",//"name_tournament_ps",
			};
			// tables and columns are parallel arrays matched by index, so an entry added to or
			// removed from one must be mirrored at the same position in the other.
			conn = getConnection("CHECKING SGBD CORRUPTION");
			int index = 0;
			for (final String table : tables) {
				try {
					// The probe only has to run. Any exception is taken to mean the table cannot
					// be read, and the table is repaired and then optimized.
					pstmt = conn.prepareStatement("SELECT count(" + columns[index] + ") FROM " + table + " LIMIT 0,1");
					res = pstmt.executeQuery();
					// The result of next() is ignored, so an empty table counts as readable.
					res.next();
					res.close();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
					SelnolinUtils.error("REPAIRING TABLE " + table);
					// If REPAIR or OPTIMIZE itself throws, the outer catch ends the scan and the
					// remaining tables go unchecked.
					pstmt = conn.prepareStatement("REPAIR TABLE " + table);
					pstmt.execute();
					pstmt.close();
					SelnolinUtils.error("OPTIMIZING TABLE " + table);
					pstmt = conn.prepareStatement("OPTIMIZE TABLE " + table);
					pstmt.execute();
				}
				// Closing an already closed JDBC resource has no effect, so these closes are
				// harmless after the in-try closes.
				try {
					res.close();
				} catch (Exception e) {
				}
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				index++;
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			// Empty catches cover resources that are still null, for example when getConnection
			// failed before any statement was prepared.
			try {
				res.close();
			} catch (Exception e) {
			}
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Vérifie toutes les tables et les réparent si nécessaire
	 */
	private void checkingAllTablesV2() {

		List<String> tablesToRepair=new ArrayList<String>();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			final String[] tables = new String[]{
					"currency",//"currency"
					"currency_conversion",//"currency_conversion",
					"hands_summaries_v2_h1",
					"hands_summaries_v2_h2",
					"hands_summaries_v2_o1",
					"hands_summaries_v2_o2",
					"hole_cards",//"hole_cards",
					"players",//"players",
					"preferences",//"preferences",
					"sites",//"sites",
					"sites_folders",//"sites_folders",
					"tournaments_v2_h1",//"tournaments",
					"tournaments_v2_h2",//"tournaments",
					"tournaments_v2_o1",//"tournaments",
					"tournaments_v2_o2",//"tournaments",
					"tournaments_logs_v2",//"tournaments_logs",
					"modifs_user",//"modifs_user",
					"name_tournament_ps",//"name_tournament_ps",
					"hand_infos",
					"hand_costs",
					"hand_allins",
					"hand_positions",
					"hand_spaceko",
					"game_space_ko",
					"hand_openers",
					"hand_could_raise",
					"hand_vs_hero_ev",
					"hand_line_ev",
					"hand_no_sb",
					"hand_five_bet",
					"xsync_local",
					"xsync_outbox",
					"xsync_inbox",
					"xsync_content",
					"xsync_alias",
					"xsync_state",
					"xsync_pending",
					"xsync_summary"
			};
			// Parallel to tables by index. Each entry is the column selected to probe the table at
			// the same position.
			final String[] columns = new String[]{
					"id",
					"*",
					"hand_id",
					"hand_id",
					"hand_id",
					"hand_id",
					"id",
					"id",
					"id",
					"id",
					"id",
					"id_t",
					"id_t",
					"id_t",
					"id_t",
					"hand_id",
					"tournament_id",
					"tournament_id",
					"HAND_ID_I",
					"HAND_ID_C",
					"HAND_ID_A",
					"HAND_ID_P",
					"HAND_ID_K",
					"ID_S",
					"HAND_ID_OP",
					"HAND_ID_CR",
					"HAND_ID_V",
					"HAND_ID_LE",
					"HAND_ID_NS",
					"HAND_ID_FB",
					"path_hash",
					"op_id",
					"seq",
					"sha",
					"source_id",
					"name",
					"site",
					"site"
			};
			conn = getConnection("CHECKING SGBD CORRUPTION");
			int index = 0;
			for (final String table : tables) {
				try {
					SelnolinUtils.error("CHECKING TABLE " + table);
					pstmt = conn.prepareStatement("SELECT " + columns[index] + " FROM " + table + " LIMIT 0,1");
					res = pstmt.executeQuery();
					res.next();
					res.close();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
						tablesToRepair.add(table);
						// The scan stops at the first unreadable table, so tablesToRepair holds at
						// most one entry and later tables are not probed in this run.
						break;
				}
				try {
					res.close();
				} catch (Exception e) {
				}
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				index++;
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			try {
				res.close();
			} catch (Exception e) {
			}
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		if (tablesToRepair.size() > 0) {
			repairTables(tablesToRepair);
			// xsync table repaired: the journal is read again
			if (tablesToRepair.get(0).startsWith("xsync_")) {
				Connection repaired = null;
				try {
					// A fresh connection is used because the checking connection was already
					// closed in the finally block above.
					repaired = getConnection("xsync after repair");
					XSyncTables.afterRepair(repaired);
					SelnolinUtils.info("xsync: " + tablesToRepair.get(0)
							+ " repaired, the journal will be read again");
				} catch (Exception e) {
					SelnolinUtils.error("xsync: " + e, e);
				} finally {
					DbUtils.closeQuietly(repaired);
				}
			}
		}
	}

	private void migrateV2Tables() {

		//MIGRATE TO V2 TABLES
		if (!SelnolinApplication.getParametersService().updateExists("COLUMN_HANDS_SUMS_V2")) {
			SelnolinWindow.getWindow().splash.setProgressText("MIGRATING X2 TABLES");
			// The database is stopped before the table files in the zip are unpacked into its data
			// folder, then started again.
			repository.stop();
			final InputStream input = I18NManager.getResourceInputStream("tables/tables.zip");
			final ZipInputStream zip = new ZipInputStream(input);
			final File dataFolder = repository.getDatabaseFolder();
			try {
				ZipUtils.unzip(zip, dataFolder);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
			repository.startDatabase();
			// The marker is written even when unzip throws, because that error is only logged, so
			// this block runs at most once.
			SelnolinApplication.getParametersService().addUpdate("COLUMN_HANDS_SUMS_V2", true);
		}



		//UPDATE HANDS_SUMMARIES_V2 TABLES
		if (!SelnolinApplication.getParametersService().updateExists("COLUMN_HANDS_SUMS_V2_UPDATE")) {
			int currentStep = 0;
			// TOTAL is 16 because 4 tables get 4 columns each, and the counter steps once before
			// every ALTER.
			SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands_columns.running").replace("[MANAGED]", "" + (currentStep)).replace("[TOTAL]", "" + 16));
			SelnolinWindow.getWindow().splash.setProgressText("UPDATING X2 HANDS TABLES");
			final String[] tablesName = new String[]{
					"hands_summaries_V2_h1",
					"hands_summaries_V2_h2",
					"hands_summaries_V2_o1",
					"hands_summaries_V2_o2"
			};
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
				conn = getConnection("checkSQL");
				for (String table:tablesName) {
					currentStep++;
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands_columns.running").replace("[MANAGED]", "" + (currentStep)).replace("[TOTAL]", "" + 16));
					try {
						pstmtUpdate = conn.prepareStatement("ALTER TABLE "+table+" ADD NB_C int NOT NULL DEFAULT 0");
						pstmtUpdate.executeUpdate();
						pstmtUpdate.close();
					} catch (Exception e) {
						// A message starting with "Duplicate" means the column already exists, so
						// a rerun after a partial pass only logs it and goes on.
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("column NB_C already created");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					currentStep++;
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands_columns.running").replace("[MANAGED]", "" + (currentStep)).replace("[TOTAL]", "" + 16));
					try {
						pstmtUpdate = conn.prepareStatement("ALTER TABLE "+table+" ADD NB_C_F int NOT NULL DEFAULT 0");
						pstmtUpdate.executeUpdate();
						pstmtUpdate.close();
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("column NB_C_F already created");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					currentStep++;
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands_columns.running").replace("[MANAGED]", "" + (currentStep)).replace("[TOTAL]", "" + 16));
					try {
						pstmtUpdate = conn.prepareStatement("ALTER TABLE "+table+" ADD NB_C_T int NOT NULL DEFAULT 0");
						pstmtUpdate.executeUpdate();
						pstmtUpdate.close();
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("column NB_C_T already created");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					currentStep++;
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands_columns.running").replace("[MANAGED]", "" + (currentStep)).replace("[TOTAL]", "" + 16));
					try {
						pstmtUpdate = conn.prepareStatement("ALTER TABLE "+table+" ADD NB_C_R int NOT NULL DEFAULT 0");
						pstmtUpdate.executeUpdate();
						pstmtUpdate.close();
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("column NB_C_R already created");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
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
			// Written after all tables are processed, whatever their individual ALTER outcomes,
			// and the game service is then flagged as just migrated.
			SelnolinApplication.getParametersService().addUpdate("COLUMN_HANDS_SUMS_V2_UPDATE", true);
			SelnolinApplication.getGameService().setJustMigrated(true);
		}

	}

	/**
	 * Changement table PLAYER
	 */
	private void migration_tables_players()
	{
		// The splash is reset to determinate and non-skippable before this step, whether or not
		// the migration runs.
		SelnolinWindow.getWindow().splash.setTaskProgressText("");
		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		SelnolinWindow.getWindow().splash.setSkip(false);
		if (!SelnolinApplication.getParametersService().updateExists("optim_table_players_V2")) {
			SelnolinWindow.getWindow().splash.setProgressText("OPTIMIZING X2 PLAYERS TABLE");
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {

				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.optimPlayers").replace("[MANAGED]", "1").replace("[TOTAL]", "" + 6));
				try {
					conn = getConnection("checkSQL");
					// The inner catch swallows a failed ALTER, so the marker below is still
					// recorded.
					pstmt = conn.prepareStatement("ALTER TABLE players ADD CATEGORY_MANUAL  tinyint(2) NOT NULL DEFAULT '0'");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				SelnolinApplication.getParametersService().addUpdate("optim_table_players_V2", true);
				SelnolinWindow.getWindow().splash.setTaskProgressText("");
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void repairTables(List<String> tablesNames) {
		SelnolinUtils.info("*****************************************");
		SelnolinUtils.info("*****************************************");
		SelnolinUtils.info("*****************************************");
		SelnolinUtils.info("*************REPAIR TABLES***************");
		SelnolinUtils.info("*****************************************");
		SelnolinUtils.info("*****************************************");
		for (String table:tablesNames) {
			repository.repairTable(table);
		}
	}

	private void addSitesCom() {
		// Site rows are guarded by updateExists, and their preferences below by propertyExists
		// under the same key, so either part can run without the other.
		if (!SelnolinApplication.getParametersService().updateExists("SITES.COM_2")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("addSitesCom");
				try {
					// The room type constant is used as the row id. A failed insert is only
					// logged, so the second insert and the marker still follow.
					pstmt = conn.prepareStatement("INSERT INTO SITES (ID,NAME, URL, INSTALLFILENAME, INSTALLED, EXECUTABLEFILENAME, LISTINDEX, NBHANDS_1, NBHANDS_2, NBHANDS_3, NBSESSIONS_1, NBSESSIONS_2, ACTIVATED) values (" + RoomVariables.RoomType.NETWORK_888 + ", '888', 'http://www.888-poker.com/', '', 0, '', 9, 0, 0, 0, 0, 0, 1)");
					pstmt.executeUpdate();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}

				try {
					pstmt = conn.prepareStatement("INSERT INTO SITES (ID,NAME, URL, INSTALLFILENAME, INSTALLED, EXECUTABLEFILENAME, LISTINDEX, NBHANDS_1, NBHANDS_2, NBHANDS_3, NBSESSIONS_1, NBSESSIONS_2, ACTIVATED) values ("+ RoomVariables.RoomType.CAKE_POKER +", 'CakePoker', 'http://cakepoker.eu/en/Default.aspx', '', 0, '', 9, 0, 0, 0, 0, 0, 1)");
					pstmt.executeUpdate();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				SelnolinApplication.getParametersService().addUpdate("SITES.COM_2", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
		if (!SelnolinApplication.getParametersService().propertyExists("SITES.COM_2")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			try {
				conn = getConnection("addSitesCom");
				try {
					// site_preferences.sql is applied one non-blank line at a time with [SITE]
					// replaced by the room id. A failing line is logged with its text and the rest
					// continue.
					String sql = I18NManager.getResource("site_preferences.sql");
					String lines[] = sql.split("\n");
					for (String line : lines) {
						if (line.trim().length() > 0) {
							try {
								pstmt = conn.prepareStatement(line.replace("[SITE]", "" + RoomVariables.RoomType.CAKE_POKER));
								pstmt.execute();
								pstmt.close();
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e);
								SelnolinUtils.info("ERROR ON LINE=" + line);
							}
						}
					}
					// init() is called after each site's lines are applied.
					SelnolinApplication.getParametersService().init();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}

				try {
					String sql = I18NManager.getResource("site_preferences.sql");
					String lines[] = sql.split("\n");
					for (String line : lines) {
						if (line.trim().length() > 0) {
							try {
								pstmt = conn.prepareStatement(line.replace("[SITE]", "" + RoomVariables.RoomType.NETWORK_888));
								pstmt.execute();
								pstmt.close();
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e);
								SelnolinUtils.info("ERROR ON LINE=" + line);
							}
						}
					}
					SelnolinApplication.getParametersService().init();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}

				// Recorded even if some lines failed, so the preferences are not applied again.
				SelnolinApplication.getParametersService().updateProperty("SITES.COM_2", true);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					res.close();
				} catch (Exception e) {
				}
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void checkLogs() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection("checkLOG");
			// On any failure here the LOGS table is repaired, and nothing is retried in this call.
			pstmt = conn.prepareStatement("DELETE FROM LOGS WHERE TYPE = 21");
			pstmt.executeUpdate();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			repository.repairTable("LOGS");
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

}
