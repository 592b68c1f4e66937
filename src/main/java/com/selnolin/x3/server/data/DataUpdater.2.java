package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.DataTabConfiguration;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.PourcentageHoldem;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Startup migrations. Each step checks a marker first: either a property (propertyExists /
 * updateProperty) or an update flag (updateExists / addUpdate). This way each step runs once per
 * database. Most failures are logged, and startup continues.
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables, FilterVariables, ResultsVariables {

	private final IDataRepository repository;

	private boolean positionsFromButton;

	
	/**
	 * Steps run in a fixed order, and some rely on earlier ones; for example, the rate updates
	 * need the CURRENCY1 rename. Where the marker is written after the finally block, a failed
	 * step is still marked done and is not retried. Where it is written inside the try, a failure
	 * leaves the step to run again at the next start. Code outside any try that throws ends the
	 * whole method.
	 */
	public void updateData() throws Exception {
		// Read before any step below runs, so it reflects the markers present at startup. It is
		// true if either of the two markers exists.
		this.positionsFromButton = SelnolinApplication.getParametersService().updateExists("checkHandNoSbV2_708") || SelnolinApplication.getParametersService().updateExists("checkHandNoSbV2_708_cursor");

		if (!SelnolinApplication.getParametersService().propertyExists("parameters_name")) {
			Connection conn = null;
			PreparedStatement pstmt = null;

			try {
				conn = getConnection("checkSQL");

				pstmt = conn.prepareStatement("CREATE INDEX preferences_name_index  ON preferences  (name)");
				pstmt.execute();
				pstmt.close();

			} catch (Exception e) {
				// A message starting with "Duplicate" means the index already exists, and it is
				// logged briefly without a stack trace. The same prefix test is used for the other
				// column and index additions below.
				if (e.getMessage().startsWith("Duplicate")) {
					SelnolinUtils.error("column preferences_name_index already created");
				} else {
					SelnolinUtils.error(e.getMessage(), e);
				}
			} finally {
				// Each close has its own try, so a null or failing statement never prevents the
				// connection from being closed.
				try {
					pstmt.close();
				} catch (Exception e) {

				}
				try {
					conn.close();
				} catch (Exception e) {

				}
			}
			// Written after the finally block, so the step is marked done even if the index could
			// not be created.
			SelnolinApplication.getParametersService().updateProperty("parameters_name", true);
		}

		// These calls run on every start, before any marker-guarded step.
		createHandInfosTable();
		createHandCostsTable();
		createHandLevelsTable();
		createHandAllinsTable();
		createHandVsHeroEvTable();
		createHandLineEvTable();
		createHandPositionsTable();
		createHandOpenersTable();
		createHandNoSbTable();
		createHandCouldRaiseTable();
		createHandFiveBetTable();
		createGameLevelsTable();
		createSpaceKoTables();
		createXSyncTables();

		// TABLES INIT

		if (SelnolinApplication.getParametersService().updateExists("handsSum_update_V2_init")) {
			checkingAllTablesV2();
		} else {
			checkingAllTablesV1();
		}

		// NEW COLUMNS
		addModifiedFieldsColumn();

		try {

			// A config/install.txt file marks a fresh install. It is deleted, so the first-use
			// flag is raised once per install. Without the file, first use is raised only when
			// firstUse_V2.1 was never stored.
			File file = new File(SelnolinUtils.getInstallFolder(), "config");
			if (file.exists()) {
				file = new File(file, "install.txt");
				if (file.exists()) {
					file.delete();
					SelnolinApplication.getParametersService().updateProperty("firstUse_V2.1", "true");
					SelnolinApplication.getParametersService().setFirstUse(true);
				} else {
					if (!SelnolinApplication.getParametersService().propertyExists("firstUse_V2.1")) {
						SelnolinApplication.getParametersService().updateProperty("firstUse_V2.1", "true");
						SelnolinApplication.getParametersService().setFirstUse(true);
					}
				}
			} else {
				if (!SelnolinApplication.getParametersService().propertyExists("firstUse_V2.1")) {
					SelnolinApplication.getParametersService().updateProperty("firstUse_V2.1", "true");
					SelnolinApplication.getParametersService().setFirstUse(true);
				}
			}

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}

		// Renames sites 7, 3 and 2 by id. The property is written after the finally, so a failure
		// here is not retried.
		if (!SelnolinApplication.getParametersService().propertyExists("everest_betclic_migration_1.0.6_v2")) {

			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;

			try {
				conn = getConnection("checkSQL");

				pstmt = conn.prepareStatement("UPDATE SITES SET NAME='IPoker (Everest/Betclic/Turbo)' WHERE ID=7");
				pstmt.executeUpdate();
				pstmt.close();

				pstmt = conn.prepareStatement("UPDATE SITES SET NAME='Everest-Betclic (avant nov. 2012)' WHERE ID=3");
				pstmt.executeUpdate();
				pstmt.close();

				pstmt = conn.prepareStatement("UPDATE SITES SET NAME='FullTilt' WHERE ID=2");
				pstmt.executeUpdate();
				pstmt.close();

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
			SelnolinApplication.getParametersService().updateProperty("everest_betclic_migration_1.0.6_v2", true);
		}

		// Called outside any try: an exception ends updateData, and the marker is not written, so
		// the step runs again at the next start.
		if (!SelnolinApplication.getParametersService().updateExists("table_holecards_update")) {
			updateTableHoleCards();
			SelnolinApplication.getParametersService().addUpdate("table_holecards_update", true);
		}

		// The defaults below are written only when the key is absent, so a value the user has
		// changed is kept.
		if (!SelnolinApplication.getParametersService().propertyExists("mygame_mode")) {
			SelnolinApplication.getParametersService().updateProperty("mygame_mode", PokerVariables.Money.CASH.getId());

		}

		if (!SelnolinApplication.getParametersService().propertyExists("eval_ended_dont_ask_set")) {
			SelnolinApplication.getParametersService().updateProperty("eval_ended_dont_ask", false);
			SelnolinApplication.getParametersService().updateProperty("eval_ended_dont_ask_set", 0);
		}

		// Both search history entries are cleared on every start.
		SelnolinApplication.getParametersService().updateProperty("last_searched_players_1", "");
		SelnolinApplication.getParametersService().updateProperty("last_searched_players_2", "");

		if (!SelnolinApplication.getParametersService().propertyExists("opponents_selected_sid")) {
			SelnolinApplication.getParametersService().updateProperty("opponents_selected_sid", 0);
		}
		if (!SelnolinApplication.getParametersService().propertyExists("opponents_minimum_hands")) {
			SelnolinApplication.getParametersService().updateProperty("opponents_minimum_hands", 0);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("last_sessions_frame.cashgame_filter")) {
			SelnolinApplication.getParametersService().updateProperty("last_sessions_frame.cashgame_filter", 0);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("mygame_location_x")) {
			SelnolinApplication.getParametersService().updateProperty("mygame_location_x", -1);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("mygame_location_y")) {
			SelnolinApplication.getParametersService().updateProperty("mygame_location_y", -1);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("mygame_maximized")) {
			SelnolinApplication.getParametersService().updateProperty("mygame_maximized", false);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("mygame_bounds_width")) {
			SelnolinApplication.getParametersService().updateProperty("mygame_bounds_width", 1020);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("mygame_bounds_height")) {
			SelnolinApplication.getParametersService().updateProperty("mygame_bounds_height", 620);
		}

		// The separate "_inited_rc3" key makes 100 a one-time default, so later changes to
		// nb_profile_filtered_stats are kept.
		if (!SelnolinApplication.getParametersService().propertyExists("nb_profile_filtered_stats_inited_rc3")) {
			SelnolinApplication.getParametersService().updateProperty("nb_profile_filtered_stats", 100);
			SelnolinApplication.getParametersService().updateProperty("nb_profile_filtered_stats_inited_rc3", true);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("last_sessions_frame.tab")) {
			SelnolinApplication.getParametersService().updateProperty("last_sessions_frame.tab", 1);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("replayer_2_1_top")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.replayer_correction"));
			try {
				SelnolinApplication.getParametersService().updateProperty("replayer_2_1_top", 590);
				SelnolinApplication.getParametersService().updateProperty("replayer_2_1_buttonTop", 411);
				SelnolinApplication.getParametersService().updateProperty("replayer_2_1_chipsTop", 401);
				SelnolinApplication.getParametersService().updateProperty("replayer_2_1_buttonLeft", 396);

				SelnolinApplication.getParametersService().updateProperty("replayer_2_2_top", 143);
				SelnolinApplication.getParametersService().updateProperty("replayer_2_2_buttonTop", 143);
				SelnolinApplication.getParametersService().updateProperty("replayer_2_2_chipsTop", 168);
				SelnolinApplication.getParametersService().updateProperty("replayer_2_2_buttonLeft", 540);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}

		// Values in this block are stored as strings. The replayer_3_5 keys are deleted in the
		// same step.
		if (!SelnolinApplication.getParametersService().propertyExists("replayer_3_2_left")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {

				SelnolinApplication.getParametersService().updateProperty("replayer_3_2_left", "473");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_2_top", "589");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_2_buttonLeft", "384");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_2_buttonTop", "410");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_2_chipsLeft", "457");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_2_chipsTop", "401");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_2_chipsAlign", "0");

				SelnolinApplication.getParametersService().updateProperty("replayer_3_3_left", "105");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_3_top", "218");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_3_buttonLeft", "263");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_3_buttonTop", "170");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_3_chipsLeft", "186");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_3_chipsTop", "202");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_3_chipsAlign", "2");

				SelnolinApplication.getParametersService().deleteProperty("replayer_3_5_left");
				SelnolinApplication.getParametersService().deleteProperty("replayer_3_5_top");
				SelnolinApplication.getParametersService().deleteProperty("replayer_3_5_buttonLeft");
				SelnolinApplication.getParametersService().deleteProperty("replayer_3_5_buttonTop");
				SelnolinApplication.getParametersService().deleteProperty("replayer_3_5_chipsLeft");
				SelnolinApplication.getParametersService().deleteProperty("replayer_3_5_chipsTop");
				SelnolinApplication.getParametersService().deleteProperty("replayer_3_5_chipsAlign");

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
		// Each statement has its own try, so an existing column or index only logs an error and
		// the copy still runs. The marker is written whatever happened.
		if (!SelnolinApplication.getParametersService().updateExists("hands_stype_format_inited")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.hands_indexation"));
			Connection conn = null;
			PreparedStatement pstmt = null;

			try {
				conn = getConnection("checkSQL");
				try {
					// Hands without a matching tournament keep this default of 1 after the copy
					// below.
					pstmt = conn.prepareStatement("ALTER TABLE hands  ADD session_type tinyint(1) NOT NULL DEFAULT '1'");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				try {
					pstmt = conn.prepareStatement("ALTER TABLE hands  ADD format tinyint(1) NOT NULL DEFAULT '1'");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				try {
					pstmt = conn.prepareStatement("CREATE INDEX hands_index01  ON hands  (session_type, format)");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}

				try {
					// A multi-table UPDATE joined on tournament_id copies the session type and
					// format of each hand's tournament.
					pstmt = conn.prepareStatement("update hands,tournaments set hands.session_type=tournaments.session_type,hands.format=tournaments.format where hands.tournament_id=tournaments.id");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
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

			SelnolinApplication.getParametersService().addUpdate("hands_stype_format_inited", true);
		}

		SelnolinWindow.getWindow().splash.setTaskProgressText("");
		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		SelnolinWindow.getWindow().splash.setSkip(false);

		if (!SelnolinApplication.getParametersService().propertyExists("toolTipsSize")) {
			SelnolinApplication.getParametersService().updateProperty("toolTipsSize", 100);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("defaultLockedHud")) {
			SelnolinApplication.getParametersService().updateProperty("defaultLockedHud", false);
		}

		// Backfills VS_POS. The column is added where missing. Then each hero hand with one of
		// three preflop actions and VS_POS = 0 is replayed from its log to choose vsEarly or
		// vsSteal. The result is written to the hero row and to the matching opponent rows.
		if (!SelnolinApplication.getParametersService().updateExists("new_column_vs_pos")) {
			SelnolinUtils.error("new_column_vs_pos");
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("Statistics optimisation"));
			Connection conn = null;
			PreparedStatement pstmtSelect = null;
			PreparedStatement psLog = null;
			PreparedStatement psCheckTable = null;
			PreparedStatement psAddTable = null;
			PreparedStatement psUpdateHand = null;
			PreparedStatement psUpdateHandOp = null;
			PreparedStatement psCount = null;

			ResultSet res = null;
			ResultSet resLog = null;
			ResultSet resCheck = null;
			ResultSet resCount = null;
			int total = 0;
			// VS_POS is added to all four tables, but values are derived only from hands in the
			// two hero tables. They are then copied to the paired opponent tables.
			final String[] hands_tables = { "hands_summaries_v2_h1", "hands_summaries_v2_h2", "hands_summaries_v2_o1", "hands_summaries_v2_o2" };
			final String[] hands_tables_h = { "hands_summaries_v2_h1", "hands_summaries_v2_h2" };

			try {
				conn = getConnection("checkSQL");

				for (String hands_table : hands_tables) {
					try {
						// test exists ?
						psCheckTable = conn.prepareStatement("SELECT VS_POS from " + hands_table);
						try {
							resCheck = psCheckTable.executeQuery();
						} catch (SQLException e) {
							try {
								// New rows start at 0. Both the count and the backfill below
								// select rows still at VS_POS = 0.
								psAddTable = conn.prepareStatement("ALTER TABLE " + hands_table + " ADD COLUMN VS_POS tinyint(1) unsigned DEFAULT 0");
								psAddTable.execute();
							} catch (Exception ex) {
								ex.printStackTrace();
							} finally {
								try {
									psAddTable.close();
								} catch (Exception ex) {
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						try {
							psCheckTable.close();
						} catch (Exception e) {
						}
						try {
							resCheck.close();
						} catch (Exception e) {
						}
					}
				}

				for (String hands_table_h : hands_tables_h) {
					try {
						// total is summed over both hero tables and serves only as the denominator
						// of the progress text. It is computed once, before any row is written.
						psCount = conn.prepareStatement("SELECT COUNT(HAND_ID) FROM " + hands_table_h + " WHERE ACTION_PREFLOP_1 IN (" + Statistic.SqueezePreflop + ", " + Statistic.OverCalled + ", " + Statistic.FoldAtSqueeze + ") AND VS_POS = 0 ;");
						resCount = psCount.executeQuery();
						resCount.next();
						total = total + resCount.getInt(1);
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						try {
							psCount.close();
						} catch (Exception e) {
						}
						try {
							resCount.close();
						} catch (Exception e) {
						}
					}
				}
				for (String hands_table_h : hands_tables_h) {
					try {
						pstmtSelect = conn.prepareStatement("SELECT HAND_ID FROM " + hands_table_h + " WHERE ACTION_PREFLOP_1 IN (" + Statistic.SqueezePreflop + ", " + Statistic.OverCalled + ", " + Statistic.FoldAtSqueeze + ") AND VS_POS = 0;");
						res = pstmtSelect.executeQuery();
						int actual = 0;
						while (res.next()) {
							actual++;
							SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("Processing [MANAGED] / [TOTAL]").replace("[MANAGED]", "" + actual).replace("[TOTAL]", "" + total));
							int id = res.getInt(1);
							try {
								// vsEarly applies unless the second step of the replayed hand
								// (index 1) reports a blinds steal. A hand with fewer than two
								// steps, or a hand id with no log row, throws here. The error is
								// logged and that row keeps VS_POS = 0.
								VsPosition vsPos = VsPosition.vsEarly;
								psLog = conn.prepareStatement("SELECT logs FROM tournaments_logs_v2 WHERE hand_id = " + id);
								resLog = psLog.executeQuery();
								resLog.next();
								String log = resLog.getString(1);
								PokerHand hand = SelnolinApplication.getGameService().getReplayHand(log, new PokerGame("empty"));
								PokerStep step2 = hand.getSteps().get(1);
								if (step2.isBlindsStealHappened())
									vsPos = VsPosition.vsSteal;
								// write the position on the hero row and on the matching opponent rows
								try {
									psUpdateHand = conn.prepareStatement("UPDATE " + hands_table_h + " SET VS_POS = " + vsPos + " WHERE HAND_ID =" + id);
									psUpdateHand.execute();
									// Hero table h1 pairs with opponent table o1, and h2 with o2.
									// The opponent rows of the same hand are limited to the same
									// three preflop actions.
									String tableOp = hands_table_h.equals("hands_summaries_v2_h1") ? "hands_summaries_v2_o1" : "hands_summaries_v2_o2";
									psUpdateHandOp = conn.prepareStatement("UPDATE " + tableOp + " SET VS_POS = " + vsPos + " WHERE HAND_ID = " + id + " AND ACTION_PREFLOP_1 IN (" + Statistic.SqueezePreflop + ", " + Statistic.OverCalled + ", " + Statistic.FoldAtSqueeze + ") ;");
									psUpdateHandOp.execute();
								} catch (Exception e) {
									SelnolinUtils.error(e.getMessage(), e);
								} finally {
									try {
										psUpdateHand.close();
									} catch (Exception e) {
									}
									try {
										psUpdateHandOp.close();
									} catch (Exception e) {
									}
								}
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e);
							} finally {
								try {
									psLog.close();
								} catch (Exception e) {
								}
								try {
									resLog.close();
								} catch (Exception e) {
								}
							}
							// Checked after each row, so the row being written always finishes
							// before the loop ends.
							if (SelnolinWindow.getWindow().splash.isSkip())
								break;
						}
						SelnolinApplication.getParametersService().addUpdate("new_column_vs_pos", true);
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						try {
							pstmtSelect.close();
						} catch (Exception e) {
						}
						;
						try {
							res.close();
						} catch (Exception e) {
						}
						;
					}
				}
			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					conn.close();
				} catch (Exception e) {
				}
				;
			}
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		}

		// a skip leaves this update unfinished and goes straight to the next one
		emptyPlayers:
		if (!SelnolinApplication.getParametersService().updateExists("empty_players_RC4_1")) {
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.empty_players"));
			Connection conn = null;
			PreparedStatement pstmtSelect = null;
			PreparedStatement pstmtDelete = null;
			PreparedStatement pstmtDeleteValue = null;
			ResultSet res = null;
			try {
				// The select has no offset. It always reads the first nbByBatch rows still at
				// NBSESSIONS=0 and relies on each of them being deleted before the next query. The
				// outer loop ends when a query returns no row at all. Example: 250 matching rows
				// are read as batches of 100, 100 and 50, then one empty query.
				int nbByBatch = 100;
				conn = getConnection("checkSQL");

				pstmtSelect = conn.prepareStatement("SELECT count(player_id) from PLAYERS_STATISTICS_VALUE WHERE NBSESSIONS=0");
				res = pstmtSelect.executeQuery();
				res.next();
				int total = res.getInt(1);
				res.close();
				pstmtSelect.close();

				pstmtSelect = conn.prepareStatement("SELECT PLAYER_ID,SESSION_TYPE,FORMAT FROM players_statistics_value WHERE NBSESSIONS=0 ORDER BY PLAYER_ID ASC LIMIT ?");
				// Both tables are cleared for the same (player, session type, format) key, one
				// right after the other.
				pstmtDelete = conn.prepareStatement("DELETE FROM players_statistics WHERE PLAYER_ID=? AND SESSION_TYPE=? AND FORMAT=?");
				pstmtDeleteValue = conn.prepareStatement("DELETE FROM players_statistics_value WHERE PLAYER_ID=? AND SESSION_TYPE=? AND FORMAT=?");

				boolean hasMore = true;
				int nbManaged = 0;
				while (hasMore) {

					// A skip jumps out of the whole labelled block without writing the marker, so
					// the step starts again at the next launch. Rows already deleted stay deleted,
					// and the OPTIMIZE statements are not run. The finally block still runs on the
					// labelled break; its close calls on already closed objects end in the empty
					// catches.
					if (SelnolinWindow.getWindow().splash.isSkip()) {
						try {
							res.close();
						} catch (Exception e) {
						}
						try {
							pstmtSelect.close();
						} catch (Exception e) {
						}
						try {
							pstmtDelete.close();
						} catch (Exception e) {
						}
						try {
							conn.close();
						} catch (Exception e) {
						}
						break emptyPlayers;
					}

					hasMore = false;
					pstmtSelect.setInt(1, nbByBatch);
					res = pstmtSelect.executeQuery();
					while (res.next()) {

						if (SelnolinWindow.getWindow().splash.isSkip()) {
							try {
								res.close();
							} catch (Exception e) {
							}
							try {
								pstmtSelect.close();
							} catch (Exception e) {
							}
							try {
								pstmtDelete.close();
							} catch (Exception e) {
							}
							try {
								conn.close();
							} catch (Exception e) {
							}
							break emptyPlayers;
						}

						hasMore = true;
						int playerId = res.getInt("PLAYER_ID");
						int sessionType = res.getInt("SESSION_TYPE");
						int format = res.getInt("FORMAT");
						pstmtDelete.setInt(1, playerId);
						pstmtDelete.setInt(2, sessionType);
						pstmtDelete.setInt(3, format);
						pstmtDelete.execute();
						pstmtDeleteValue.setInt(1, playerId);
						pstmtDeleteValue.setInt(2, sessionType);
						pstmtDeleteValue.setInt(3, format);
						pstmtDeleteValue.execute();

						nbManaged++;
						SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.empty_players.running").replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + total));
					}
				}

				// The skip button is hidden before OPTIMIZE, because no skip check runs after this
				// point.
				SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
				SelnolinWindow.getWindow().splash.setSkip(false);
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.empty_players.optimizing"));

				// OPTIMIZE TABLE reclaims the space freed by the deletes.
				pstmtSelect = conn.prepareStatement("OPTIMIZE TABLE players_statistics");
				pstmtSelect.execute();
				pstmtSelect.close();

				pstmtSelect = conn.prepareStatement("OPTIMIZE TABLE players_statistics_value");
				pstmtSelect.execute();
				pstmtSelect.close();

				SelnolinApplication.getParametersService().addUpdate("empty_players_RC4_1", true);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					res.close();
				} catch (Exception e) {
				}
				try {
					pstmtSelect.close();
				} catch (Exception e) {
				}
				try {
					pstmtDelete.close();
				} catch (Exception e) {
				}
				try {
					pstmtDeleteValue.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		}

		if (!SelnolinApplication.getParametersService().updateExists("pourcent_allinPreflopinited_RC5")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.update_percentage"));
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			Connection conn = null;
			PreparedStatement pstmtCreate = null;
			PreparedStatement pstmtInsert = null;
			ResultSet res = null;

			try {
				conn = getConnection("pourcent_allinPreflopinited_RC5");

				// Dropping and recreating makes the step repeatable. If it stops before the
				// marker, the next start rebuilds the table from scratch rather than inserting the
				// same rows twice.
				pstmtCreate = conn.prepareStatement("SHOW TABLES LIKE 'percentage_preflop'");
				res = pstmtCreate.executeQuery();
				if (res.next()) {
					// Delete
					pstmtCreate.close();
					pstmtCreate = conn.prepareStatement("DROP TABLE percentage_preflop");
					pstmtCreate.execute();
					pstmtCreate.close();

				}
				res.close();

				// The primary key (p1, p2, color) allows one value per combination. Two lines
				// reducing to the same key make a batch fail and stop the step before its marker.
				pstmtCreate = conn.prepareStatement("CREATE TABLE percentage_preflop (" +
						"  p1  int NOT NULL," +
						"  p2 int NOT NULL," +
						"  color int NOT NULL," +
						"  value float NOT NULL," +
						"  PRIMARY KEY (p1,p2,color)" +
						") ENGINE = MyIsam");
				pstmtCreate.execute();
				pstmtCreate.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.update_percentage"));
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

				res.close();

				String sql = I18NManager.getResource("percentages.txt");
				// split drops trailing empty strings, so a final newline adds no entry. A blank
				// line inside the file has no tab, makes line[1] fail, and stops the step before
				// its marker. Float.parseFloat ignores surrounding whitespace, so a "\r" left at
				// the end of a line is accepted.
				String lines[] = sql.split("\n");

				int batch = 0;
				pstmtInsert = conn.prepareStatement("INSERT INTO percentage_preflop (p1, p2, color, value) VALUES (?,?,?,?)");
				for (String entryBD : lines) {
					// Each line is "<key>\t<value>". The key is split on "_" and part 0 is not
					// used. A key a_b_c_d_e gives p1 = b, p2 = c, and the color from
					// getColorOfConfrontation(d, e).
					String line[] = entryBD.split("\t");
					String key = line[0];
					String params[] = key.split("_");
					Float value = Float.parseFloat(line[1]);
					int color1 = Integer.parseInt(params[3]);
					int color2 = Integer.parseInt(params[4]);
					color1 = PourcentageHoldem.getColorOfConfrontation(color1, color2);
					pstmtInsert.setInt(1, Integer.parseInt(params[1]));
					pstmtInsert.setInt(2, Integer.parseInt(params[2]));
					pstmtInsert.setInt(3, color1);
					pstmtInsert.setFloat(4, value);
					pstmtInsert.addBatch();
					batch++;
					// Flushed every 100 rows, with the remainder sent after the loop; 250 lines
					// run as 100, 100 and 50.
					if (batch == 100) {
						batch = 0;
						pstmtInsert.executeBatch();
					}
				}
				if (batch > 0) {
					pstmtInsert.executeBatch();
				}
				pstmtInsert.close();

				// Runs only after the last batch is flushed, so it reads the complete table. The
				// percentage_ preference rows are deleted afterwards.
				SelnolinApplication.getParametersService().initPercentages();

				pstmtInsert = conn.prepareStatement("DELETE FROM preferences WHERE NAME like 'percentage_%'");
				pstmtInsert.executeUpdate();

				SelnolinApplication.getParametersService().addUpdate("pourcent_allinPreflopinited_RC5", true);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					res.close();
				} catch (Exception e) {
				}
				try {
					pstmtCreate.close();
				} catch (Exception e) {
				}
				try {
					pstmtInsert.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}

		}

		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);

		if (!SelnolinApplication.getParametersService().updateExists("RLIMP_RC5")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.update_percentage"));
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			Connection conn = null;
			PreparedStatement pstmtSelect = null;
			ResultSet resSelect = null;
			PreparedStatement pstmtUpdate = null;

			try {
				conn = getConnection("checkSQL");

				pstmtSelect = conn.prepareStatement("select id, value from preferences where name like 'hud_conf%' and value like '%Heads Up%'");
				resSelect = pstmtSelect.executeQuery();
				if (resSelect.next()) {
					int id = resSelect.getInt(1);
					String value = resSelect.getString(2);
					pstmtSelect.close();

					pstmtUpdate = conn.prepareStatement("update preferences set value=? where id=?");
					// The match includes the trailing space, so id="8" changes but id="80" or
					// id="81" do not. Only the first row returned by the select is rewritten.
					pstmtUpdate.setString(1, value.replace("<stat id=\"8\" ", "<stat id=\"18\" "));
					pstmtUpdate.setInt(2, id);
					pstmtUpdate.executeUpdate();
				}

				SelnolinApplication.getParametersService().addUpdate("RLIMP_RC5", true);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					resSelect.close();
				} catch (Exception e) {
				}
				try {
					pstmtSelect.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdate.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}

		}

		if (!SelnolinApplication.getParametersService().propertyExists("myGameFrame.indexCombo")) {
			SelnolinApplication.getParametersService().updateProperty("myGameFrame.indexCombo", 7);
		}

		// The table is dropped and recreated, so any rows it held are lost. The marker is written
		// after the finally either way.
		if (!SelnolinApplication.getParametersService().updateExists("hands_tmp_inited_1.0.3")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.hands_tmp_inited_1.0.3"));
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			Connection conn = null;
			PreparedStatement pstmtCreate = null;
			ResultSet res = null;

			try {
				conn = getConnection("checkSQL");

				pstmtCreate = conn.prepareStatement("SHOW TABLES LIKE 'hands_logs_tmp'");
				res = pstmtCreate.executeQuery();
				if (res.next()) {
					// Delete
					try {
						pstmtCreate.close();
						pstmtCreate = conn.prepareStatement("DROP TABLE hands_logs_tmp");
						pstmtCreate.execute();
						pstmtCreate.close();
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						try {
							pstmtCreate.close();
						} catch (Exception e) {
						}
					}

				}
				res.close();
				pstmtCreate.close();

				pstmtCreate = conn.prepareStatement("CREATE TABLE hands_logs_tmp (" +
						" tid  bigint NOT NULL," +
						"  temp_id  varchar(256) NOT NULL," +
						" sid            int," +
						"  start_date  timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP," +
						" logs           longtext," +
						"  id             bigint AUTO_INCREMENT NOT NULL," +
						"  PRIMARY KEY (id)" +
						") ENGINE = MyIsam");
				pstmtCreate.execute();
				pstmtCreate.close();

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					res.close();
				} catch (Exception e) {
				}
				try {
					pstmtCreate.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("hands_tmp_inited_1.0.3", true);
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		}

		// a skip leaves this update unfinished and goes straight to the next one
		showdownCorrection:
		if (!SelnolinApplication.getParametersService().updateExists("showdown_correction_1.0.4")) {
			// Recomputes SHOWDOWN for session-type-2 summaries. The player/tournament pairs are
			// collected first, then each pair gets the sum of CHIPS_WON over its showdown hands. A
			// skip at any point leaves the marker unwritten, so the whole step restarts at the
			// next launch.
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.showdownToUpdate"));
			Connection conn = null;
			PreparedStatement pstmtSelectId = null;
			PreparedStatement pstmtGetHands = null;
			PreparedStatement pstmtUpdateSession = null;
			ResultSet res = null;
			ResultSet resHands = null;

			try {
				int nbSessionToUpdate = 0;
				int batch = 0;
				int nbByBatch = 1000;
				conn = getConnection("checkSQL");

				List<String> tids_playerIds = new ArrayList<String>();

				pstmtSelectId = conn.prepareStatement("SELECT COUNT(TOURNAMENT_ID) FROM TOURNAMENTS, TOURNAMENTS_SUMMARIES WHERE TOURNAMENTS.ID = TOURNAMENTS_SUMMARIES.TOURNAMENT_ID AND SESSION_TYPE=2");
				res = pstmtSelectId.executeQuery();
				if (res.next()) {
					nbSessionToUpdate = res.getInt(1);
				}
				pstmtSelectId.close();

				// Paging uses LIMIT offset,count, so batch n reads rows from n*1000 on; batch 2
				// gives LIMIT 2000,1000. All pairs are gathered before any update, so the paged
				// query walks an unchanged row set. hasMore stays true after a partial page, and
				// the loop stops after the first page that returns nothing.
				pstmtSelectId = conn.prepareStatement("SELECT PLAYER_ID,TOURNAMENT_ID FROM TOURNAMENTS, TOURNAMENTS_SUMMARIES WHERE TOURNAMENTS.ID = TOURNAMENTS_SUMMARIES.TOURNAMENT_ID AND SESSION_TYPE=2 LIMIT ?,?");

				boolean hasMore = true;

				while (hasMore) {
					if (SelnolinWindow.getWindow().splash.isSkip()) {
						try {
							res.close();
						} catch (Exception e) {
						}
						try {
							pstmtSelectId.close();
						} catch (Exception e) {
						}
						try {
							conn.close();
						} catch (Exception e) {
						}
						break showdownCorrection;
					}

					hasMore = false;
					pstmtSelectId.setInt(1, batch * nbByBatch);
					pstmtSelectId.setInt(2, nbByBatch);
					res = pstmtSelectId.executeQuery();
					while (res.next()) {

						if (SelnolinWindow.getWindow().splash.isSkip()) {
							try {
								res.close();
							} catch (Exception e) {
							}
							try {
								pstmtSelectId.close();
							} catch (Exception e) {
							}
							try {
								conn.close();
							} catch (Exception e) {
							}
							break showdownCorrection;
						}

						hasMore = true;

						long tid = res.getLong("TOURNAMENT_ID");
						int playerId = res.getInt("PLAYER_ID");
						// Stored as "tid_playerId" and split back on "_" below. Both parts are
						// numbers, so the single underscore always separates them; tournament 5012
						// and player 33 give "5012_33".
						tids_playerIds.add(tid + "_" + playerId);
					}
					batch++;
				}
				pstmtSelectId.close();

				SelnolinUtils.error("NB SESSIONS TO UPDATE : " + tids_playerIds.size());

				pstmtGetHands = conn.prepareStatement("SELECT sum(CHIPS_WON) FROM HANDS_SUMMARIES_v2 where PLAYER_ID=? AND HANDS_SUMMARIES_v2.TOURNAMENT_ID=? AND SHOWDOWN=1");
				int nbManaged = 0;

				for (String tid_playerId : tids_playerIds) {

					if (SelnolinWindow.getWindow().splash.isSkip()) {
						try {
							res.close();
						} catch (Exception e) {
						}
						try {
							resHands.close();
						} catch (Exception e) {
						}
						try {
							pstmtSelectId.close();
						} catch (Exception e) {
						}
						try {
							pstmtGetHands.close();
						} catch (Exception e) {
						}
						try {
							pstmtUpdateSession.close();
						} catch (Exception e) {
						}
						try {
							conn.close();
						} catch (Exception e) {
						}
						break showdownCorrection;
					}
					long tid = Long.parseLong(tid_playerId.split("_")[0]);
					int playerId = Integer.parseInt(tid_playerId.split("_")[1]);
					pstmtGetHands.setLong(1, playerId);
					pstmtGetHands.setLong(2, tid);
					resHands = pstmtGetHands.executeQuery();
					if (resHands.next()) {
						// A pair with no showdown hand gets a NULL sum, which getInt reads as 0,
						// so SHOWDOWN is written as 0 rather than left unchanged. The sum is read
						// as an int before it is stored through setFloat.
						float showDown = resHands.getInt(1);

						pstmtUpdateSession = conn.prepareStatement("UPDATE TOURNAMENTS_SUMMARIES SET SHOWDOWN=? where PLAYER_ID=? AND TOURNAMENT_ID=?");
						pstmtUpdateSession.setFloat(1, showDown);
						pstmtUpdateSession.setInt(2, playerId);
						pstmtUpdateSession.setLong(3, tid);
						pstmtUpdateSession.executeUpdate();
					}

					nbManaged++;
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.nbBBToUpdate.running").replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + nbSessionToUpdate));
				}

				SelnolinWindow.getWindow().splash.setTaskProgressText("");
				SelnolinApplication.getParametersService().addUpdate("showdown_correction_1.0.4", true);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					res.close();
				} catch (Exception e) {
				}

				try {
					resHands.close();
				} catch (Exception e) {
				}

				try {
					pstmtSelectId.close();
				} catch (Exception e) {}
				try {
					pstmtGetHands.close();
				} catch (Exception e) {}
				try {
					pstmtUpdateSession.close();
				} catch (Exception e) {}
				try {
					conn.close();
				} catch (Exception e) {}
			}
		}

		if (!SelnolinApplication.getParametersService().updateExists("correctionEVPreflop_V1.1")) {

			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.EVToUpdate"));
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			Connection conn = null;

			PreparedStatement pstmtInsert = null;

			try {
				conn = getConnection("correctionEVPreflop_V1.1");

				String sql = I18NManager.getResource("new_percentages.txt");
				String lines[] = sql.split("\n");

				int batch = 0;
				// Updates existing rows only; a line whose key has no row in percentage_preflop
				// changes nothing. Here the third key part is used as the color directly, without
				// getColorOfConfrontation.
				pstmtInsert = conn.prepareStatement("UPDATE percentage_preflop SET value=? WHERE p1=? AND p2=? AND color=?");
				for (String entryBD : lines) {
					String line[] = entryBD.split("\t");
					String key = line[0];
					String params[] = key.split("_");
					Float value = Float.parseFloat(line[1]);
					pstmtInsert.setFloat(1, value);
					pstmtInsert.setInt(2, Integer.parseInt(params[1]));
					pstmtInsert.setInt(3, Integer.parseInt(params[2]));
					pstmtInsert.setInt(4, Integer.parseInt(params[3]));
					pstmtInsert.addBatch();
					batch++;
					if (batch == 100) {
						batch = 0;
						pstmtInsert.executeBatch();
					}
				}
				if (batch > 0) {
					pstmtInsert.executeBatch();
				}
				pstmtInsert.close();

				SelnolinApplication.getParametersService().initPercentages();

				pstmtInsert = conn.prepareStatement("DELETE FROM preferences WHERE NAME like 'percentage_%'");
				pstmtInsert.executeUpdate();

				SelnolinUtils.info("LoginPanel.checkSQL()END PERCENTAGE");
				SelnolinApplication.getParametersService().addUpdate("correctionEVPreflop_V1.1", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmtInsert.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}

			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		}

		if (!SelnolinApplication.getParametersService().updateExists("HOUR_OF_WAM_1.0.7")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.update_modifsUsers"));
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

			Connection conn = null;
			PreparedStatement pstmtUpdate = null;

			try {
				conn = getConnection("checkSQL");

				// Moves the start and end dates of site 5 back one hour for rows after the cutoff,
				// in tournaments and then in hands. Each run subtracts another hour, so the step
				// must never run twice. The marker is written only after both statements succeed.
				pstmtUpdate = conn.prepareStatement("update tournaments set start_date=start_date - interval 1 hour, end_date=end_date - interval 1 hour where site_id=5 AND start_date > timestamp '2012-10-28 01:00'");
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();

				pstmtUpdate = conn.prepareStatement("update hands set start_date=start_date - interval 1 hour where site_id=5 AND start_date > timestamp '2012-10-28 01:00'");
				pstmtUpdate.executeUpdate();

				SelnolinApplication.getParametersService().addUpdate("HOUR_OF_WAM_1.0.7", true);

			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					pstmtUpdate.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}

		}

		if (!SelnolinApplication.getParametersService().updateExists("correction_repertory_everest_1.0.7.1")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.correction_processed"));
			try {
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

				// A site name containing "/" characters was stored as three nested folders. The
				// innermost one is moved into the combined folder, and the emptied parents are
				// then deleted. File.delete removes only empty directories, so a parent that still
				// holds files stays.
				File origin1, origin2, origin3;
				File processed = new File(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder"));
				File destPath;
				if (processed.exists()) {
					origin1 = new File(processed, "IPoker (Everest");
					if (origin1.exists()) {
						origin2 = new File(origin1, "Betclic");
						if (origin2.exists()) {
							origin3 = new File(origin2, "Turbo)");
							if (origin3.exists()) {
								destPath = new File(processed, "IPoker (Everest,Betclic,Turbo)");
								destPath.mkdir();
								renameFolder(origin3, destPath);
							}
							;
							origin2.delete();
						}
						origin1.delete();
					}

					origin1 = new File(processed, "IPoker");
					if (origin1.exists()) {
						destPath = new File(processed, "IPoker (Everest,Betclic,Turbo)");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}
					origin1 = new File(processed, "Igaming");
					if (origin1.exists()) {
						destPath = new File(processed, "IPoker (Everest,Betclic,Turbo)");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}
					origin1 = new File(processed, "Everest-Betclic");
					if (origin1.exists()) {
						destPath = new File(processed, "Everest-Betclic (avant nov. 2012)");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}

				}

				// The same moves are repeated inside the Errors subfolder.
				if (processed.exists()) {
					File error = new File(processed, "Errors");
					if (processed.exists()) {
						origin1 = new File(error, "IPoker (Everest");
						if (origin1.exists()) {
							origin2 = new File(origin1, "Betclic");
							if (origin2.exists()) {
								origin3 = new File(origin2, "Turbo)");
								if (origin3.exists()) {
									destPath = new File(error, "IPoker (Everest,Betclic,Turbo)");
									destPath.mkdir();
									renameFolder(origin3, destPath);
								}
								;
								origin2.delete();
							}
							origin1.delete();
						}
						origin1 = new File(error, "IPoker");
						if (origin1.exists()) {
							destPath = new File(error, "IPoker (Everest,Betclic,Turbo)");
							destPath.mkdir();
							renameFolder(origin1, destPath);
						}
						origin1 = new File(error, "Igaming");
						if (origin1.exists()) {
							destPath = new File(error, "IPoker (Everest,Betclic,Turbo)");
							destPath.mkdir();
							renameFolder(origin1, destPath);
						}
						origin1 = new File(error, "Everest-Betclic");
						if (origin1.exists()) {
							destPath = new File(error, "Everest-Betclic (avant nov. 2012)");
							destPath.mkdir();
							renameFolder(origin1, destPath);
						}
					}
				}

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);

			SelnolinApplication.getParametersService().addUpdate("correction_repertory_everest_1.0.7.1", true);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("Mypok_1.0.8.4")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");
				pstmt = conn.prepareStatement("UPDATE SITES SET NAME='Partouche / MyPok' WHERE ID=19");
				pstmt.executeUpdate();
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
			SelnolinApplication.getParametersService().updateProperty("Mypok_1.0.8.4", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("correction_repertory_PARTOUCHE_1.8.3")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.correction_processed"));
			try {
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

				File origin1;
				File processed = new File(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder"));
				File destPath;
				if (processed.exists()) {
					origin1 = new File(processed, "Partouche");
					if (origin1.exists()) {
						destPath = new File(processed, "Partouche , MyPok");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}
				}

				if (processed.exists()) {
					File error = new File(processed, "Errors");
					if (processed.exists()) {
						origin1 = new File(error, "Partouche");
						destPath = new File(error, "Partouche , MyPok");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}
				}

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("correction_repertory_PARTOUCHE_1.8.3", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("correction_BARRIERE_FDJ_1.1.1")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.correction_processed"));
			try {
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

				File origin1;
				File processed = new File(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder"));
				File destPath;
				if (processed.exists()) {
					origin1 = new File(processed, "Barrière Poker FDJ");
					if (origin1.exists()) {
						destPath = new File(processed, "Barrière Poker");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}
				}

				if (processed.exists()) {
					File error = new File(processed, "Errors");
					if (processed.exists()) {
						origin1 = new File(error, "Barrière Poker FDJ");
						destPath = new File(error, "Barrière Poker");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}
				}

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}

			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");
				pstmt = conn.prepareStatement("UPDATE SITES set name='Barrière Poker' where id=18");
				pstmt.executeUpdate();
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

			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("correction_BARRIERE_FDJ_1.1.1", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("PA_RSS_1.1.3")) {

			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");
				// The insert asks for ID 0, and the update then sets ID 0 by name. The row ends
				// with ID 0 whatever ID the insert stored.
				pstmt = conn.prepareStatement("INSERT INTO NEWS (ID, NAME, URL) values (0, 'Poker Academie | Cours, Vidéos et Forum de Poker', 'http://www.poker-academie.com/feed/rss.html')");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE NEWS SET ID=0 WHERE NAME LIKE 'Poker Academie | Cours, Vidéos et Forum de Poker'");
				pstmt.executeUpdate();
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

			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("PA_RSS_1.1.3", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("correction_IPOKER_UNIBET_1.1.3")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.correction_processed"));
			try {
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

				File origin1;
				File processed = new File(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder"));
				File destPath;
				if (processed.exists()) {
					origin1 = new File(processed, "IPoker (Everest,Betclic,Turbo)");
					if (origin1.exists()) {
						destPath = new File(processed, "IPoker (Everest,Betclic,Turbo,Unibet)");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}
				}

				if (processed.exists()) {
					File error = new File(processed, "Errors");
					if (processed.exists()) {
						origin1 = new File(error, "IPoker (Everest,Betclic,Turbo)");
						destPath = new File(error, "IPoker (Everest,Betclic,Turbo,Unibet)");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}
				}

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}

			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");
				pstmt = conn.prepareStatement("UPDATE SITES set name='IPoker (Everest/Betclic/Turbo/Unibet)' where id=7");
				pstmt.executeUpdate();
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

			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("correction_IPOKER_UNIBET_1.1.3", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("currency_v2")) {
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {
				conn = getConnection("currency_v2");
				// Renames CURRENCY to CURRENCY1. The rate updates in the next step filter on
				// CURRENCY1 and depend on this step having run first.
				pstmt = conn.prepareStatement("ALTER TABLE `currency_conversion` CHANGE CURRENCY CURRENCY1 int(1) NOT NULL");
				pstmt.execute();
			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("currency_v2", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("CONVERSION_VALUES_2.6.2.0")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");
				// Each reverse rate is close to the inverse of its forward rate: 1/1.105 ≈ 0.905,
				// 1/0.853 ≈ 1.172, 1/0.7722 ≈ 1.295. One failing statement skips the rest, but the
				// marker is still written below.
				pstmt = conn.prepareStatement("UPDATE CURRENCY_CONVERSION SET CONVERSION=1.105 WHERE CURRENCY1=1 AND CURRENCY2=2");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE CURRENCY_CONVERSION SET CONVERSION=0.853 WHERE CURRENCY1=1 AND CURRENCY2=3");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE CURRENCY_CONVERSION SET CONVERSION=0.9049 WHERE CURRENCY1=2 AND CURRENCY2=1");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE CURRENCY_CONVERSION SET CONVERSION=0.7722 WHERE CURRENCY1=2 AND CURRENCY2=3");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE CURRENCY_CONVERSION SET CONVERSION=1.1718 WHERE CURRENCY1=3 AND CURRENCY2=1");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE CURRENCY_CONVERSION SET CONVERSION=1.295 WHERE CURRENCY1=3 AND CURRENCY2=2");
				pstmt.executeUpdate();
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
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("CONVERSION_VALUES_2.6.2.0", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("news_v2.1")) {
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {
				String[] sqls = { "ALTER TABLE news ADD CUSTOM boolean NOT NULL DEFAULT '0'" };
				conn = getConnection("news_v2");
				for (String sql : sqls) {
					pstmt = conn.prepareStatement(sql);
					pstmt.execute();
				}
			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("news_v2.1", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("CORRECTION_USERS_REBUY_1.2.1")) {

			Connection conn = null;
			PreparedStatement pstmt = null;
			PreparedStatement pstmtPlayer = null;
			PreparedStatement pstmtTournament = null;
			PreparedStatement pstmtUpdate = null;

			ResultSet res = null;

			ResultSet resPlayer = null;
			ResultSet resTournament = null;
			try {
				conn = getConnection("checkSQL");

				pstmt = conn.prepareStatement("SELECT * FROM MODIFS_USER");

				res = pstmt.executeQuery();
				while (res.next()) {

					// MODIFS_USER.TOURNAMENT_ID is matched against TOURNAMENTS.TID together with
					// SITE_ID, while TOURNAMENTS_SUMMARIES is keyed by TOURNAMENTS.ID; the lookup
					// turns one into the other. Rows without a matching player or tournament are
					// left unchanged.
					long tid = res.getLong("TOURNAMENT_ID");
					int sid = res.getInt("SID");
					String pseudo = res.getString("PSEUDO");

					pstmtPlayer = conn.prepareStatement("SELECT ID FROM PLAYERS WHERE SITE_ID=? AND PSEUDO=?");
					pstmtPlayer.setInt(1, sid);
					pstmtPlayer.setString(2, pseudo);
					resPlayer = pstmtPlayer.executeQuery();
					if (resPlayer.next()) {

						int playerId = resPlayer.getInt("ID");

						pstmtTournament = conn.prepareStatement("SELECT ID,BUYIN FROM TOURNAMENTS WHERE SITE_ID=? AND TID=?");
						pstmtTournament.setInt(1, sid);
						pstmtTournament.setLong(2, tid);

						resTournament = pstmtTournament.executeQuery();

						if (resTournament.next()) {

							int tournamentId = resTournament.getInt("ID");

							float buyin = resTournament.getFloat("BUYIN");

							// UPDATE TS && MODIF_USERS

							pstmtUpdate = conn.prepareStatement("UPDATE TOURNAMENTS_SUMMARIES set SESSION_BUYIN=? WHERE PLAYER_ID=? AND TOURNAMENT_ID=?");
							pstmtUpdate.setFloat(1, buyin);
							pstmtUpdate.setInt(2, playerId);
							pstmtUpdate.setInt(3, tournamentId);
							pstmtUpdate.executeUpdate();
							pstmtUpdate.close();

							pstmtUpdate = conn.prepareStatement("UPDATE MODIFS_USER set BUYIN=? WHERE PSEUDO=? AND SID=? AND TOURNAMENT_ID=?");
							pstmtUpdate.setFloat(1, buyin);
							pstmtUpdate.setString(2, pseudo);
							pstmtUpdate.setInt(3, sid);
							pstmtUpdate.setLong(4, tid);
							pstmtUpdate.executeUpdate();
							pstmtUpdate.close();

							SelnolinUtils.info("CORRECTION[" + playerId + "." + tournamentId + "]=" + buyin);
						}
						pstmtTournament.close();
						resTournament.close();
					}
					pstmtPlayer.close();
					resPlayer.close();

				}

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					res.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("CORRECTION_USERS_REBUY_1.2.1", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("table_LOGS_2.2.2")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.global_session"));
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;

			try {
				conn = getConnection("checkSQL");

				// Any existing LOGS table is dropped, so the CREATE below always starts from the
				// new layout. Existing log rows are lost.
				pstmt = conn.prepareStatement("SHOW TABLES LIKE 'LOGS'");
				res = pstmt.executeQuery();
				if (res.next()) {
					// Delete
					try {
						pstmt.close();
						pstmt = conn.prepareStatement("DROP TABLE LOGS");
						pstmt.execute();
						pstmt.close();
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						try {
							pstmt.close();
						} catch (Exception e) {
						}
					}

				}
				res.close();
				pstmt.close();

				// Create Table
				List<String> sqls = new ArrayList<String>();
				String sql = "CREATE TABLE LOGS (";
				sql += "ID     int AUTO_INCREMENT NOT NULL,";
				sql += "ORIGIN tinyint(1) NOT NULL DEFAULT '0',";
				sql += "DATE timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,";
				sql += "TYPE     int NOT NULL,";
				sql += "SUB_TYPE   int NOT NULL,";
				sql += "SITE_ID int NOT NULL,";

				sql += "SESSION_DATE  timestamp NOT NULL DEFAULT '0000-00-00 00:00:00',";
				sql += "SESSION_NAME  varchar(256) NOT NULL,";
				sql += "PATH  varchar(2500) CHARACTER SET `utf8` COLLATE `utf8_bin` NOT NULL,";
				sql += "MESSAGE  varchar(2500) CHARACTER SET `utf8` COLLATE `utf8_bin` NOT NULL,";

				sql += "PRIMARY KEY (`id`)) ENGINE = MyISAM;";
				sqls.add(sql);

				sql = "CREATE INDEX `logs_session_name`  ON `logs`  (`SESSION_NAME`);";
				sqls.add(sql);

				sql = "CREATE INDEX `logs_session_date`  ON `logs`  (`SESSION_DATE`);";
				sqls.add(sql);

				sql = "CREATE INDEX `logs_origin`  ON `logs`  (`ORIGIN`);";
				sqls.add(sql);

				sql = "CREATE INDEX `logs_date`  ON `logs`  (`DATE`);";
				sqls.add(sql);

				sql = "CREATE INDEX `logs_siteid`  ON `logs`  (`SITE_ID`);";
				sqls.add(sql);

				sql = "CREATE INDEX `logs_subtype`  ON `logs`  (`SUB_TYPE`);";
				sqls.add(sql);

				sql = "CREATE INDEX `logs_type`  ON `logs`  (`TYPE`);";
				sqls.add(sql);

				// Each statement runs in its own try, so a failing index does not stop the others.
				// The marker is written after the finally either way.
				for (String s : sqls) {
					try {
						pstmt = conn.prepareStatement(s);
						pstmt.execute();
						pstmt.close();
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						try {
							pstmt.close();
						} catch (Exception e) {
						}
					}
				}

				SelnolinApplication.getParametersService().addUpdate("table_LOGS_2.2.1", true);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					res.close();
				} catch (Exception ex) {
				}
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("table_LOGS_2.2.2", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("struct_ipoker_1.2.5")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");
				// The order decides the result. Every session-type-1 tournament of this room is
				// first set to NORMAL. The name patterns then raise some to TURBO, and the super
				// turbo pattern runs last. A name like "Daily Super Turbo 10" matches '% Turbo %'
				// and becomes TURBO, then matches '%Super Turbo%' and ends as SUPERTURBO. '% Turbo
				// %' needs a space on both sides, so a name ending in "Turbo" stays NORMAL unless
				// another pattern matches.
				pstmt = conn.prepareStatement("UPDATE TOURNAMENTS SET STRUCTURE=" + GameStructure.NORMAL + " WHERE SITE_ID=" + RoomVariables.RoomType.IGAMING + " AND SESSION_TYPE=" + 1);
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE TOURNAMENTS SET STRUCTURE=" + GameStructure.TURBO + " WHERE SITE_ID=" + RoomVariables.RoomType.IGAMING + " AND SESSION_TYPE=" + 1 + " AND NAME LIKE 'Etape1%'");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE TOURNAMENTS SET STRUCTURE=" + GameStructure.TURBO + " WHERE SITE_ID=" + RoomVariables.RoomType.IGAMING + " AND SESSION_TYPE=" + 1 + " AND NAME LIKE 'Step%'");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE TOURNAMENTS SET STRUCTURE=" + GameStructure.TURBO + " WHERE SITE_ID=" + RoomVariables.RoomType.IGAMING + " AND SESSION_TYPE=" + 1 + " AND NAME LIKE '% Turbo %'");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE TOURNAMENTS SET STRUCTURE=" + GameStructure.TURBO + " WHERE SITE_ID=" + RoomVariables.RoomType.IGAMING + " AND SESSION_TYPE=" + 1 + " AND NAME LIKE '% CPT Trb %'");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE TOURNAMENTS SET STRUCTURE=" + GameStructure.SUPERTURBO + " WHERE SITE_ID=" + RoomVariables.RoomType.IGAMING + " AND SESSION_TYPE=" + 1 + " AND NAME LIKE '%Super Turbo%'");
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinApplication.getParametersService().addUpdate("struct_ipoker_1.2.5", true);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}

			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("struct_ipoker_1.2.5", true);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("hudOnReplayer_1.4.0")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			try {
				conn = getConnection("checkSQL");
				try {

					// Runs one statement per non-blank line, with [SITE] replaced by 0. A failing
					// line is logged with its text, and the next line still runs. Parameters and
					// rooms are reloaded afterwards so they see the new rows.
					String sql = I18NManager.getResource("site_preferences.sql");
					String lines[] = sql.split("\n");
					;
					for (String line : lines) {
						if (line.trim().length() > 0) {
							try {
								pstmt = conn.prepareStatement(line.replace("[SITE]", "0"));
								pstmt.execute();
								pstmt.close();
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e);
								SelnolinUtils.info("ERROR ON LINE=" + line);
							}
						}

					}
					SelnolinApplication.getParametersService().init();
				} catch (Exception ex) {
					SelnolinUtils.error(ex.getMessage(), ex);
				}
				SelnolinApplication.getParametersService().updateProperty("hudOnReplayer_1.4.0", true);
				SelnolinApplication.getRoomService().init();

			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					res.close();
				} catch (Exception ex) {

				}
				try {
					pstmt.close();
				} catch (Exception ex) {

				}
				try {
					conn.close();
				} catch (Exception ex) {

				}
			}
		}

		if (!SelnolinApplication.getParametersService().propertyExists("x2_replayer")) {
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {
				// Both statements touch the same rows, in order. First 24 is added to every key
				// ending in "op" (top, buttonTop, chipsTop). Then every key ending in "eft" or
				// "op" is multiplied by 0.82 and rounded. A top of 590 becomes 614, then
				// round(503.48) = 503. A left of 473 becomes round(387.86) = 388. Swapping the two
				// statements gives other values. A second run would shift and shrink the positions
				// again, so only the marker keeps this to one pass.
				String[] sqls = { "UPDATE PREFERENCES SET VALUE=VALUE+24 WHERE NAME LIKE 'replayer_%op'", "update preferences set value=round(value*0.82) where name like 'replayer_%eft' or name like 'replayer_%op';" };
				conn = getConnection("X2");
				for (String sql : sqls) {
					pstmt = conn.prepareStatement(sql);
					pstmt.execute();
				}
			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().init();
			SelnolinApplication.getParametersService().updateProperty("x2_replayer", true);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("x2_replayer_positions__")) {
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {

				String replayerSQL = I18NManager.getResource("new_replayer.sql");
				// Statements are separated by ";" followed by CRLF, so the resource must keep CRLF
				// line endings. With LF only, the whole file would reach prepareStatement as one
				// string. Failures are logged per statement, and the rest still run.
				String sqls[] = replayerSQL.split(";\r\n");
				conn = getConnection("X2");
				for (String sql : sqls) {
					try {
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
					} catch (Exception ex) {
						SelnolinUtils.info("LoginPanel.checkSQL() ERROR ON:" + sql);
					}
				}
			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().init();
			SelnolinApplication.getParametersService().updateProperty("x2_replayer_positions__", true);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("x2_hud_globals_parameters")) {
			SelnolinApplication.getParametersService().updateProperty("hud_transparency", 100);
			SelnolinApplication.getParametersService().updateProperty("hud_show_tooltips", true);
			SelnolinApplication.getParametersService().updateProperty("handmuck_type", 4);
			SelnolinApplication.getParametersService().updateProperty("labels_hud_mode", 0);
			SelnolinApplication.getParametersService().updateProperty("handmuck_percent", true);

			SelnolinApplication.getParametersService().updateProperty("x2_hud_globals_parameters", true);
		}

		createNavigationTables();

		migrateV2Tables();

		if (!SelnolinApplication.getParametersService().propertyExists("limits.level.cashgame.OK")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("update.limits.progressText.2"));
			SelnolinApplication.getGameService().updateLimitDetailsCashgame(null);
			SelnolinApplication.getParametersService().updateProperty("limits.level.cashgame.OK", true);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("limits.level.tournament.OK")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("update.limits.progressText.1"));
			SelnolinApplication.getGameService().updateLimitDetailsTournaments(null);
			SelnolinApplication.getParametersService().updateProperty("limits.level.tournament.OK", true);
		}

		SelnolinWindow.getWindow().splash.setProgressText("");

		updateCashSpecialties();

		migration_tables_players();

		if (!SelnolinApplication.getParametersService().updateExists("sessions_notes")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");

				String[] sqls = { "CREATE TABLE sessions_notes (`SESSION_ID`  bigint NOT NULL, `NOTES` varchar(512) NOT NULL) ENGINE = MyIsam" };

				for (String sql : sqls) {
					try {
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
						pstmt.close();
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}

			} catch (Exception e) {
			} finally {
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("sessions_notes", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("hands_notes")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");

				String[] sqls = { "CREATE TABLE hands_notes (`HAND_ID`  bigint NOT NULL, `NOTES` varchar(512) NOT NULL) ENGINE = MyIsam" };

				for (String sql : sqls) {
					try {
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
						pstmt.close();
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}

			} catch (Exception e) {
			} finally {
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("hands_notes", true);
		}

		updateTableStats();

		// When this marker is absent, the default helpers are created. The two later HUD markers
		// are also set, so the migration branch below and the tab move after it are both skipped.
		if (!SelnolinApplication.getParametersService().propertyExists("filters_huds_v1.9.9.12")) {
			SelnolinUtils.info("HUDS_PROFILES_V2.9");
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.global_session"));
			SelnolinApplication.getHUDService().createDefaultHelpers();
			SelnolinApplication.getParametersService().updateProperty("filters_huds_v1.9.9.12", true);

			SelnolinApplication.getParametersService().updateProperty("filters_huds_v1.9.9.9", true);
			SelnolinApplication.getParametersService().updateProperty("filters_huds_profiles", true);
		} else if (!SelnolinApplication.getParametersService().propertyExists("filters_huds_v1.9.9.9")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			try {
				conn = getConnection("initDataConfigurations");
				pstmt = conn.prepareStatement("SELECT count(ID) FROM hands_summaries_v2_h1");
				res = pstmt.executeQuery();
				res.next();
				int nbHandsMTT = res.getInt(1);
				res.close();
				pstmt.close();
				pstmt = conn.prepareStatement("SELECT count(ID) FROM hands_summaries_v2_h2");
				res = pstmt.executeQuery();
				res.next();
				int nbHandsCASH = res.getInt(1);
				res.close();
				pstmt.close();

				// Type 1 is kept on a tie, including when both hero tables are empty. The chosen
				// type selects which huds.default.hero.<type>.<format> properties are read below.
				int mostUsedSessionType = 1;
				if (nbHandsCASH > nbHandsMTT) {
					mostUsedSessionType = 2;
				}

				for (PokerVariables.GameFormat format : PokerVariables.GameFormat.values()) {
					int helperId = SelnolinApplication.getParametersService().getPropertyInt("huds.default.hero." + mostUsedSessionType + "." + format);
					if (SelnolinApplication.getFilterService().getFilterNode(helperId) != null) {
						// Seat counts overlap between formats. The heads-up branch writes every
						// count from 2 to 10, short-handed writes 3 to 6, and the rest write 7 to
						// 10. Whichever format comes later in GameFormat.values() order therefore
						// wins for the seat counts it shares with heads-up.
						if (format == PokerVariables.GameFormat.HEADS_UP) {
							SelnolinApplication.getHUDService().updateDefaultHudId(2, helperId);
							for (int nbSeats = 2; nbSeats <= 10; nbSeats++) {
								SelnolinApplication.getHUDService().updateDefaultHudId(nbSeats, helperId);
							}
						} else if (format == PokerVariables.GameFormat.SHORT_HANDED) {
							for (int nbSeats = 3; nbSeats <= 6; nbSeats++) {
								SelnolinApplication.getHUDService().updateDefaultHudId(nbSeats, helperId);
							}
						} else {
							for (int nbSeats = 7; nbSeats <= 10; nbSeats++) {
								SelnolinApplication.getHUDService().updateDefaultHudId(nbSeats, helperId);
							}
						}
					} else {
						// Falls back to the first helper in memory. An empty list throws, and the
						// caught error ends the loop for all remaining formats.
						TotalList<Helper> helpers = SelnolinApplication.getHUDService().getHudsListInMemory();
						helperId = helpers.get(0).getId();
						if (format == PokerVariables.GameFormat.HEADS_UP) {
							SelnolinApplication.getHUDService().updateDefaultHudId(2, helperId);
							for (int nbSeats = 2; nbSeats <= 10; nbSeats++) {
								SelnolinApplication.getHUDService().updateDefaultHudId(nbSeats, helperId);
							}
						} else if (format == PokerVariables.GameFormat.SHORT_HANDED) {
							for (int nbSeats = 3; nbSeats <= 6; nbSeats++) {
								SelnolinApplication.getHUDService().updateDefaultHudId(nbSeats, helperId);
							}
						} else {
							for (int nbSeats = 7; nbSeats <= 10; nbSeats++) {
								SelnolinApplication.getHUDService().updateDefaultHudId(nbSeats, helperId);
							}
						}
					}
				}

			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					res.close();
				} catch (Exception ex) {
				}
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().updateProperty("filters_huds_v1.9.9.9", true);
			SelnolinApplication.getParametersService().updateProperty("filters_huds_profiles", true);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("filters_huds_profiles")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");
				// Moves filters from tab 4 to tab 6, the tab read below by getHelpers(6).
				pstmt = conn.prepareStatement("UPDATE FILTERS SET TAB=? WHERE TAB=?");
				pstmt.setInt(1, 6);
				pstmt.setInt(2, 4);
				pstmt.executeUpdate();
			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().updateProperty("filters_huds_profiles", true);
		}

		// Runs on every start, outside any try. Every seat count from 2 to 10 without a default
		// gets the first tab-6 helper. If tab 6 held no helper, get(0) would throw and end
		// updateData here.
		for (int nbSeats = 2; nbSeats <= 10; nbSeats++) {
			if (!SelnolinApplication.getParametersService().propertyExists("huds.default." + nbSeats)) {
				int helperId = SelnolinApplication.getHUDService().getHelpers(6).get(0).getId();
				SelnolinApplication.getHUDService().updateDefaultHudId(nbSeats, helperId);
			}
		}

		if (!SelnolinApplication.getParametersService().propertyExists("filters_huds_categories_v2_1")) {
			TotalList<Helper> helpers = SelnolinApplication.getHUDService().getHelpers(6);
			for (Helper helper : helpers) {
				try {
					// The categories configuration is reset to the default, keeping only the tab
					// placement and font size of the old one.
					DataConfiguration categoriesConfiguration = SelnolinApplication.getHUDService().getDefaultCategorisation(helper, "");
					categoriesConfiguration.setTabPlacement(helper.getDataConfiguration("categories").getTabPlacement());
					categoriesConfiguration.setTabFontSize(helper.getDataConfiguration("categories").getTabFontSize());
					helper.setDataConfiguration("categories", categoriesConfiguration);
					List<DataBlocConfiguration> categories = new ArrayList<DataBlocConfiguration>();
					for (TableContent content : categoriesConfiguration.getDataTabConfiguration(0).getTabElements()) {
						if (content instanceof DataBlocConfiguration) {
							categories.add((DataBlocConfiguration) content);
						}
					}
					SelnolinApplication.getHUDService().updateHelper(helper);
				} catch (Exception ex) {
					SelnolinUtils.error(ex.getMessage(), ex);
				}
			}
			SelnolinApplication.getParametersService().updateProperty("filters_huds_categories_v2_1", true);
		}

		// Runs on every start but acts only while tab 10 holds no helper. Each tab-6 HUD gets a
		// copy with no filters, with "HUD" removed from its name ("HUD Cash" becomes "Cash"),
		// saved in tab 10. The HUD then points to its copy through its profile_id filter. The
		// first profile created becomes the default.
		TotalList<Helper> profiles = SelnolinApplication.getHUDService().getHelpers(10);
		if (profiles.size() == 0) {
			TotalList<Helper> huds = SelnolinApplication.getHUDService().getHelpers(6);
			int index = 0;
			for (Helper hud : huds) {
				Helper defaultProfile = new Helper(hud);
				defaultProfile.getFilters().clear();
				defaultProfile.setName(defaultProfile.getName().replace("HUD", "").trim());
				defaultProfile.setTab(10);
				int profileId = SelnolinApplication.getHUDService().insertHelper(defaultProfile, true);

				hud.setFilter("profile_id", profileId);
				SelnolinApplication.getHUDService().updateHelper(hud);
				if (index == 0){
					SelnolinApplication.getHUDService().setDefaultProfileId(profileId);
				}
				index++;
			}
		}

		updateTableTournaments();
		
		removeOldTables();
		 
		updateUserModifications();

		// Stat 607 is removed from every tab of every tab-6 HUD. Four filters are then dropped,
		// and the helper is saved through the filter service.
		if (!SelnolinApplication.getParametersService().propertyExists("patch_helper_beta_6")) {
			TotalList<Helper> helpers = SelnolinApplication.getHUDService().getHelpers(6);
			for (Helper helper : helpers) {
				
				for ( DataTabConfiguration tab : helper.getDataConfiguration("hud").getDataTabConfigurations()) {
					// Matches are collected first and removed after the loop, because removing
					// from a standard Java list while a for-each walks it breaks the iteration.
					List<TableContent> toRemove = new ArrayList<TableContent>();
					for ( TableContent config : tab.getTabElements()){
						if (config instanceof StatisticConfiguration ){
							if (((StatisticConfiguration)config).getStatistic().getId() == 607) {
								toRemove.add(config);
							}
						}
					}
					for (TableContent config : toRemove){
						tab.getTabElements().remove(config);
					}
				}
				
				helper.removeFilter("session_name");
				helper.removeFilter("table_id");
				helper.removeFilter("current_variant");
				helper.removeFilter("current_money");
				// The xml filter is rebuilt from the edited configuration after the stat and
				// filter removals, so the stored form carries those changes.
				helper.setFilter("xml", helper.getConfigurationString());
				SelnolinApplication.getFilterService().updateFilterNode(helper);
			}
			SelnolinApplication.getParametersService().updateProperty("patch_helper_beta_6", true);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("patch_categories_beta")) {
			SelnolinApplication.getHudDisplayService().resetCategories();
			SelnolinApplication.getParametersService().updateProperty("patch_categories_beta", true);
		}

		// REPLAYER

		if (!SelnolinApplication.getParametersService().propertyExists("replayer_positions_2")) {
			Connection conn = null;
			Statement st = null;
			try {
				conn = getConnection("replayer_positions");
				st = conn.createStatement();
				// Splits on the platform line separator, one statement per line, so the resource's
				// line endings must match the running system. There is no per-statement try: the
				// first failing statement ends the loop, and the marker below is written anyway.
				String[] sqls = I18NManager.getResource("replayer.sql").split(System.lineSeparator());
				for (String sql : sqls) {
					st.executeUpdate(sql);
				}
				SelnolinApplication.getParametersService().init();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					st.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().updateProperty("replayer_positions_2", true);
		}

		// BOOKMARKS && OPTIMISATIONS

		if (!SelnolinApplication.getParametersService().updateExists("players_bookmarks")) {
			Connection conn = null;
			Statement st = null;
			try {
				conn = getConnection("players_bookmarks");
				st = conn.createStatement();
				st.execute("ALTER TABLE players ADD BOOKMARK_P tinyint(1) NOT NULL DEFAULT '0'");
			} catch (Exception e) {
				// A message starting with "Duplicate" means the column is already there, and the
				// marker is still written below.
				if (e.getMessage().startsWith("Duplicate")) {
					SelnolinUtils.error("column bookmark_p already created");
				} else {
					SelnolinUtils.error(e.getMessage(), e);
				}
			} finally {
				try {
					st.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("players_bookmarks", true);
		}
		// A separate marker from the column step, so the index is still attempted when the column
		// already existed.
		if (!SelnolinApplication.getParametersService().updateExists("players_bookmarks_index")) {
			Connection conn = null;
			Statement st = null;
			try {
				conn = getConnection("players_bookmarks");
				st = conn.createStatement();
				st.execute("CREATE INDEX players_index  ON players  (BOOKMARK_P)");
			} catch (Exception e) {
				if (e.getMessage().startsWith("Duplicate")) {
					SelnolinUtils.error("column players_index already created");
				} else {
					SelnolinUtils.error(e.getMessage(), e);
				}
			} finally {
				try {
					st.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("players_bookmarks_index", true);
		}

		// The loop body runs once per module (1 and 2), but the drops on hands_summaries_v2_* do
		// not depend on module. On the second pass they fail with "Can't DROP" and are only
		// logged. k starts at -1, so the first text shown is 0/22; its 22 increments end at 21/22.
		if (!SelnolinApplication.getParametersService().updateExists("recent_views_v2")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.recent_views"));
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			Connection conn = null;
			Statement st = null;
			try {
				conn = getConnection("recent_views");
				st = conn.createStatement();
				int k = -1;
				for (int module = 1; module <= 2; module++) {
					// OPPONENTS TABLES

					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
					try {
						st.execute("ALTER TABLE `hands_summaries_v2_o1` DROP VIEW_DATE_H;");
					} catch (Exception e) {
						// A message starting with "Can't DROP" means the column or index is
						// already gone. It is logged without a stack trace.
						if (e.getMessage().startsWith("Can't DROP")) {
							SelnolinUtils.error("column view_date_h already removed");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					try {
						st.execute("ALTER TABLE `hands_summaries_v2_o1`   DROP INDEX hands_summaries_v2_o1_view_date");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Can't DROP")) {
							SelnolinUtils.error("index hands_summaries_v2_o1_view_date already created");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
					try {
						st.execute("ALTER TABLE `hands_summaries_v2_o2` DROP VIEW_DATE_H;");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Can't DROP")) {
							SelnolinUtils.error("column view_date_h already removed");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					try {
						st.execute("ALTER TABLE `hands_summaries_v2_o1`   DROP INDEX hands_summaries_v2_o2_view_date");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Can't DROP")) {
							SelnolinUtils.error("index hands_summaries_v2_o2_view_date already removed");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					// HERO TABLES

					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
					try {
						st.execute("ALTER TABLE `hands_summaries_v2_h1` DROP VIEW_DATE_H;");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Can't DROP")) {
							SelnolinUtils.error("column VIEW_DATE_H already removed");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					try {
						st.execute("ALTER TABLE `hands_summaries_v2_o1`   DROP INDEX hands_summaries_v2_h1_view_date");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Can't DROP")) {
							SelnolinUtils.error("index hands_summaries_v2_h1_view_date already removed");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
					try {
						st.execute("ALTER TABLE `hands_summaries_v2_h2` DROP VIEW_DATE_H;");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Can't DROP")) {
							SelnolinUtils.error("column hands_summaries_v2_h2 already removed");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					try {
						st.execute("ALTER TABLE `hands_summaries_v2_o1`   DROP INDEX hands_summaries_v2_h2_view_date");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Can't DROP")) {
							SelnolinUtils.error("index hands_summaries_v2_h2_view_date already removed");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
					try {
						st.execute("ALTER TABLE tournaments_v2_h" + module + "  ADD VIEW_DATE_T timestamp NOT NULL DEFAULT '0000-00-00 00:00:00'");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("column VIEW_DATE_T already exists");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
					try {
						st.execute("CREATE INDEX tournaments_v2_h" + module + "_view_date  ON tournaments_v2_h" + module + "  (VIEW_DATE_T)");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("index tournaments_v2_h" + module + "_view_date already exists");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
					try {
						st.execute("ALTER TABLE tournaments_v2_o" + module + "  ADD VIEW_DATE_T timestamp NOT NULL DEFAULT '0000-00-00 00:00:00'");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("column VIEW_DATE_T already exists");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
					try {
						st.execute("CREATE INDEX tournaments_v2_o" + module + "_view_date  ON tournaments_v2_o" + module + "  (VIEW_DATE_T)");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("index  tournaments_v2_o" + module + "_view_date already exists");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");

				}

				try {
					st.execute("CREATE TABLE `hands_views` (" +
							"  MODULE       tinyint(1) NOT NULL," +
							"  HID          int NOT NULL," +
							"  VIEW_DATE_H  timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP" +
							") ENGINE = MyISAM");
				} catch (Exception e) {
					// For the table, the check looks for "already exists" anywhere in the message
					// rather than at the start.
					if (e.getMessage().contains("already exists")) {
						SelnolinUtils.error("table hands_views already exists");
					} else {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");

				try {
					st.execute("CREATE UNIQUE INDEX `hands_views_index01` ON `hands_views`  (`module`, HID)");
				} catch (Exception e) {
					if (e.getMessage().startsWith("Duplicate")) {
						SelnolinUtils.error("index hands_views_index01 already exists");
					} else {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");

				try {
					st.execute("ALTER TABLE `players`  ADD VIEW_DATE_P timestamp NOT NULL DEFAULT '0000-00-00 00:00:00'");
				} catch (Exception e) {
					if (e.getMessage().startsWith("Duplicate")) {
						SelnolinUtils.error("column VIEW_DATE_P already exists");
					} else {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");

				try {
					st.execute("CREATE INDEX `players_view_date`  ON `players`  (VIEW_DATE_P)");
				} catch (Exception e) {
					if (e.getMessage().startsWith("Duplicate")) {
						SelnolinUtils.error("index players_view_date already exists");
					} else {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					st.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("recent_views_v2", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("current_session_v2")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.recent_views"));
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			Connection conn = null;
			Statement st = null;
			try {
				conn = getConnection("current_session");
				st = conn.createStatement();
				// k counts four steps per module, so two modules reach 8/8.
				int k = 0;
				for (int module = 1; module <= 2; module++) {

					try {
						st.execute("ALTER TABLE tournaments_v2_h" + module + "  ADD HUD_T tinyint(2) NOT NULL DEFAULT '0'");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("column HUD_T already exists");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/8");

					try {
						st.execute("CREATE INDEX tournaments_v2_h" + module + "_view_date  ON tournaments_v2_h" + module + " (HUD_T)");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("index tournaments_v2_h" + module + "_view_date  already exists");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/8");

					try {
						st.execute("ALTER TABLE tournaments_v2_o" + module + "  ADD HUD_T tinyint(2) NOT NULL DEFAULT '0'");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("column HUD_T already exists");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/8");
					try {
						st.execute("CREATE INDEX tournaments_v2_o" + module + "_view_date  ON tournaments_v2_o" + module + " (HUD_T)");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("index tournaments_v2_o" + module + "_view_date  already exists");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/8");
				}

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					st.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("current_session_v2", true);
		}

		SelnolinWindow.getWindow().splash.setTaskProgressText("");

		// Each update needs both the id and the pseudo to match, so an id now held by another
		// pseudo is left alone. The pseudo cache is reloaded after the flags change.
		if (!SelnolinApplication.getParametersService().propertyExists("DATABASE_HERO_CORRECTION")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			try {
				conn = getConnection("checkSQL");
				pstmt = conn.prepareStatement("UPDATE PLAYERS SET PERSO=false, USED=false WHERE ID=? AND PSEUDO=?");
				int[] ids = new int[] { 2, 13, 41 };
				String[] pseudos = new String[] { "sample_hero", "demo_account", "sample_hero" };
				for (int k = 0; k < ids.length; k++) {
					pstmt.setInt(1, ids[k]);
					pstmt.setString(2, pseudos[k]);
					pstmt.executeUpdate();
				}
				pstmt.close();
				SelnolinApplication.getPlayerService().reloadAllMyPseudos();
			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					res.close();
				} catch (Exception ex) {
				}
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().updateProperty("DATABASE_HERO_CORRECTION", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("FULLTILT_MTT_CORRECTION_V2")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			try {
				conn = getConnection("checkSQL");
				// Rewrites every tid below 1,000,000,000 as tid * 10 + 1 in both session-type-1
				// tournament tables. For example, 123456 becomes 1234561. This is not idempotent:
				// any tid up to 99,999,999 is still below the limit afterwards (99,999,999 gives
				// 999,999,991), so a second run would rewrite it again. Only the marker prevents
				// that.
				pstmt = conn.prepareStatement("update tournaments_v2_h1 set tid = (tid * 10) + 1 where tid < 1000000000");
				pstmt.executeUpdate();
				pstmt.close();

				pstmt = conn.prepareStatement("update tournaments_v2_o1 set tid = (tid * 10) + 1 where tid < 1000000000");
				pstmt.executeUpdate();
				pstmt.close();

			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					res.close();
				} catch (Exception ex) {
				}
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("FULLTILT_MTT_CORRECTION_V2", true);
		}

		// Remove HUD SPECIALTY
		boolean hudSpecialtiesExists = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("checkSQL");
			String[] heroOpps = { "h", "o" };
			// stops at the first table that still has a SPECIAL_TYPE column
			sessionTypes:
			for (int sessionType = 1; sessionType <= 2; sessionType++) {
				for (String heroOpp : heroOpps) {
					try {
						pstmt = conn.prepareStatement("SELECT SPECIAL_TYPE FROM `hands_summaries_v2_" + heroOpp + sessionType + "` LIMIT 1");
						res = pstmt.executeQuery();
						hudSpecialtiesExists = true;
					} catch (Exception e) {
					} finally {
						try {
							res.close();
						} catch (Exception ex) {
						}
						try {
							pstmt.close();
						} catch (Exception ex) {
						}
					}
					if (hudSpecialtiesExists)
						break sessionTypes;
				}
			}
		} catch (Exception ex) {
			SelnolinUtils.error(ex.getMessage(), ex);
		} finally {
			try {
				res.close();
			} catch (Exception ex) {
			}
			try {
				pstmt.close();
			} catch (Exception ex) {
			}
			try {
				conn.close();
			} catch (Exception ex) {
			}
		}

		if (hudSpecialtiesExists) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialties"));
			Connection conn1 = null;
			PreparedStatement pstmt1 = null;
			ResultSet res1 = null;
			try {
				conn1 = getConnection("checkSQL");
				String[] heroOpps = { "h", "o" };
				String[] heroOppsI18n = { "filter.opponents.heroes", "filter.opponents.opponents" };
				// Once any one table still has the column, the drops run on all four
				// hands_summaries tables. Tables that no longer have it log an error, and the loop
				// continues.
				for (int sessionType = 1; sessionType <= 2; sessionType++) {
					int k = 0;
					for (String heroOpp : heroOpps) {
						SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage(heroOppsI18n[k]) + " - " + I18NManager.getMessage("tabs.mypoker.filters.game.session_type." + sessionType));
						k++;
						try {
							pstmt1 = conn1.prepareStatement("ALTER TABLE `hands_summaries_v2_" + heroOpp + sessionType + "` DROP INDEX hands_summaries_v2_" + heroOpp + sessionType + "_special_type");
							pstmt1.executeUpdate();
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						} finally {
							pstmt1.close();
						}

						try {
							pstmt1 = conn1.prepareStatement("ALTER TABLE `hands_summaries_v2_" + heroOpp + sessionType + "` DROP `special_type`");
							pstmt1.executeUpdate();
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						} finally {
							pstmt1.close();
						}
					}
				}
			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					res1.close();
				} catch (Exception ex) {
				}
				try {
					pstmt1.close();
				} catch (Exception ex) {
				}
				try {
					conn1.close();
				} catch (Exception ex) {
				}
			}
			SelnolinWindow.getWindow().splash.setProgressText("");
			// The HUD_SPECIALTIES update marker is removed once the columns have been dropped.
			SelnolinApplication.getParametersService().deleteUpdate("HUD_SPECIALTIES");
		}

		if (!SelnolinApplication.getParametersService().propertyExists("replayer_8seats_2.3.3")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.replayer_correction"));
			Connection conn1 = null;
			Statement st = null;
			try {
				conn1 = getConnection("replayer_positions");
				st = conn1.createStatement();
				// Same rule as the replayer_positions_2 step: one statement per platform line
				// separator, and the loop stops at the first failure.
				String[] sqls = I18NManager.getResource("replayer_8seats.sql").split(System.lineSeparator());
				for (String sql : sqls) {
					st.executeUpdate(sql);
				}
				SelnolinApplication.getParametersService().init();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					st.close();
				} catch (Exception ex) {
				}
				try {
					conn1.close();
				} catch (Exception ex) {
				}
			}
			SelnolinWindow.getWindow().splash.setProgressText("");
			SelnolinApplication.getParametersService().updateProperty("replayer_8seats_2.3.3", true);
		}

		// Removes every IGAMING hand history folder. The loop ends only when the list shrinks, so
		// it relies on removeHandHistoryFolder removing the entry from this same list.
		if (!SelnolinApplication.getParametersService().propertyExists("ipoker_folders_2.4.0")) {
			TotalList<File> files = SelnolinApplication.getRoomService().getRoom(RoomVariables.RoomType.IGAMING).getHandHistoryFolders();
			while (files.size() > 0) {
				SelnolinApplication.getRoomService().removeHandHistoryFolder(RoomVariables.RoomType.IGAMING, files.get(0), false);
			}
			SelnolinApplication.getParametersService().updateProperty("ipoker_folders_2.4.0", true);
		}

		updateResultsOnHandsSummaries("migration_2.3.6.0");

		updateFinalHandsOnHandsSummaries("update_final_hands_2.6.2");

		updateTournamentLogs();

		if (!SelnolinApplication.getParametersService().propertyExists("tournaments_in_cg_type")) {
			Connection conn1 = null;
			PreparedStatement pstmt1 = null;
			try {
				conn1 = getConnection("checkSQL");
				// Only the session-type-1 tournament tables change; rows typed NORMAL_CG_TYPE
				// become FREEZEOUT_TYPE.
				pstmt1 = conn1.prepareStatement("UPDATE tournaments_v2_h1 SET SPECIAL_TYPE="+GameSpecialty.FREEZEOUT_TYPE+" WHERE SPECIAL_TYPE="+GameSpecialty.NORMAL_CG_TYPE);
				pstmt1.executeUpdate();
				pstmt1.close();
				pstmt1 = conn1.prepareStatement("UPDATE tournaments_v2_o1 SET SPECIAL_TYPE="+GameSpecialty.FREEZEOUT_TYPE+" WHERE SPECIAL_TYPE="+GameSpecialty.NORMAL_CG_TYPE);
				pstmt1.executeUpdate();
				pstmt1.close();
			}
			catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			}
			finally {
				try {
					pstmt1.close();
				}
				catch (Exception ex) {
				}
				try {
					conn1.close();
				}
				catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().updateProperty("tournaments_in_cg_type", true);
			
		}
		
		if (!SelnolinApplication.getParametersService().propertyExists("prizepool_decimals")) {
			Connection conn1 = null;
			PreparedStatement pstmt1 = null;
			try {
				conn1 = getConnection("checkSQL");
				// One failing ALTER skips the remaining tables. The property below is written
				// whether or not all four succeeded.
				pstmt1 = conn1.prepareStatement("ALTER TABLE tournaments_v2_h1  MODIFY PRIZEPOOL decimal(10,2) NOT NULL DEFAULT '0.00'");
				pstmt1.executeUpdate();
				pstmt1.close();
				pstmt1 = conn1.prepareStatement("ALTER TABLE tournaments_v2_o1  MODIFY PRIZEPOOL decimal(10,2) NOT NULL DEFAULT '0.00'");
				pstmt1.executeUpdate();
				pstmt1.close();
				pstmt1 = conn1.prepareStatement("ALTER TABLE tournaments_v2_h2  MODIFY PRIZEPOOL decimal(10,2) NOT NULL DEFAULT '0.00'");
				pstmt1.executeUpdate();
				pstmt1.close();
				pstmt1 = conn1.prepareStatement("ALTER TABLE tournaments_v2_o2  MODIFY PRIZEPOOL decimal(10,2) NOT NULL DEFAULT '0.00'");
				pstmt1.executeUpdate();
				pstmt1.close();
			}
			catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			}
			finally {
				try {
					pstmt1.close();
				}
				catch (Exception ex) {
				}
				try {
					conn1.close();
				}
				catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().updateProperty("prizepool_decimals", true);
		}
	
		
		// firstUse_V2.1 was settled near the start of this method. Only when it is false do the
		// configurable flags get set to false, once, guarded by "configurables".
		boolean firstUse = SelnolinApplication.getParametersService().getPropertyBoolean("firstUse_V2.1");	
		if (!firstUse && !SelnolinApplication.getParametersService().propertyExists("configurables")) {
			SelnolinApplication.getParametersService().updateProperty("configurable.0", false);
			SelnolinApplication.getParametersService().updateProperty("configurable.helpers", false);
			SelnolinApplication.getParametersService().updateProperty("configurable.hands", false);
			SelnolinApplication.getParametersService().updateProperty("configurable.sessions", false);
			SelnolinApplication.getParametersService().updateProperty("configurable.opponents", false);
			SelnolinApplication.getParametersService().updateProperty("configurables", true);
		}
		
		
		
		fixPreferenceChipsPlacement();
		
		checkNewTickets();
		
		checkSessionsToRetrieve();
		
		updateSessionsNameHU();
		
		repository.checkPreferences();
		
		// The splash is reset before the final checks, so none of them starts with the skip flag
		// or skip button left over from an earlier step.
		SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
		SelnolinWindow.getWindow().splash.setTaskProgressText("");
		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		SelnolinWindow.getWindow().splash.setSkip(false);
		
		addSitesCom();

		
		// SPECIFIC UPDATES
		checkLogs();
		checkPowerPathSpecialtyV2_1585();
		checkKnockOutSpecialtyV2_1127();
		checkSpinRushBuyInV2_1610();
		checkRelaxNextPhaseWinsV2_1633();
		checkHeroBountyCaseV2_1639();
		checkWinamaxSngV2_1624();
		checkSpaceKoV2_1598();
		checkHandOpenersV2_1403();
		convertPositionSetsV2_708();
		checkHandNoSbV2_708();
		checkChipsNetV2_1344();

		// replayHandLogs returns true when the replay was skipped. The hand cost check relies on
		// the replay, so in that case it is left for the next start.
		boolean replaySkipped = replayHandLogs();
		if (replaySkipped) {
			SelnolinUtils.error("HAND COSTS v2-1460 : the hand replay was skipped, done at the next start");
		} else {
			checkHandCostsV2_1460(); // spent/raised (must have run replay)
		}
		
		checkInvestCategoryV2_1557();
		checkHandLevelsV2_1488();
		checkGameLevelsV2_1488();
		
	}

}
