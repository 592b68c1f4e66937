package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.parameter.common.ParameterVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.ProcessedStore;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DataUpdater implements
		HandsVariables,
		HudVariables,
		LogsVariables,
		StatisticVariables,
		MysqlVariables,
		FilterVariables,
		ResultsVariables {

	/**
	 * Success means moveTree returned an empty result. Only then is origin removed. File.delete on
	 * a directory fails silently unless it is empty, and the returned value reflects the move, not
	 * the delete.
	 */
	private boolean renameFolder(File origin, File dest) {
		boolean ok = new ProcessedStore(new File(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder"))).moveTree(origin, dest).isEmpty();
		if (ok) {
			origin.delete();
		}
		return ok;
	}

	/**
	 * Runs a chain of one-time upgrade steps. Each step is skipped when its parameter flag exists,
	 * and sets the flag afterwards even if its SQL failed, because errors are only logged. The
	 * order matters: the navigation table must exist before the money column and default signets
	 * are added, and the filters table before user_edit and the default filter nodes.
	 */
	private void createNavigationTables() {
		if (!SelnolinApplication.getParametersService().propertyExists("table_global_navigation_sequences_1")) {
			SelnolinWindow.getWindow().splash.setProgressText("CREATING NAVIGATION TABLES");
			String navigationTableCreate;
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {
				conn = getConnection("X2");
				// CLEAR STORED TAB PREFERENCES AND DROP CURRENT TABLE IF ALREADY DEFINED
				try {
					pstmt = conn.prepareStatement("delete from preferences where name like 'globaltab.%'");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e1) {
				}
				try {
					pstmt = conn.prepareStatement("DROP TABLE NAVIGATION");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e1) {
				}
				// CREATE TABLE
				navigationTableCreate = "CREATE TABLE navigation (  ";
				navigationTableCreate += "ID         int AUTO_INCREMENT NOT NULL,"; // internal automatic ID
				navigationTableCreate += "NAME       varchar(255) NOT NULL,"; // name in local language of the node
				navigationTableCreate += "TAB        int,"; // SessionHandsOpponents Value for Menu
				navigationTableCreate += "MODULE     int,"; // SessionHandsOpponents Value for Menu
				navigationTableCreate += "SUBMODULE  int NOT NULL,"; // Tab and Sub Tab for Menu
				navigationTableCreate += "FILTER_ID  int NOT NULL,"; // ID of the filter implemented
				navigationTableCreate += "FILTERS    mediumtext NOT NULL,"; // Representation of the filters to apply
				navigationTableCreate += "ICON       int NOT NULL DEFAULT '0',"; // icon Number
				navigationTableCreate += "SORT       varchar(255),"; // field for the sort
				navigationTableCreate += "DIRECTION  varchar(255),"; // ascending or descending
				navigationTableCreate += "GROUPBY    tinyint(2),"; // grouping
				navigationTableCreate += "DASHBOARD  boolean,"; // is the node on the dasboard
				navigationTableCreate += "OPTIONS    varchar(500) DEFAULT '',"; // specific options (transparency, colors for node et >chart
				navigationTableCreate += "TITLE      varchar(500) DEFAULT '',"; // title
				navigationTableCreate += "TEXT       mediumtext NOT NULL,"; // text of the filter nodes if different from the name
				// The column list ends with a comma so that the PRIMARY KEY clause can follow
				// directly.
				navigationTableCreate += "PRIMARY KEY (id)) ENGINE = MyISAM;";
				pstmt = conn.prepareStatement(navigationTableCreate);
				pstmt.execute();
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
			// Set even when creation failed, so a failed CREATE is not retried on the next start.
			SelnolinApplication.getParametersService().updateProperty("table_global_navigation_sequences_1", true);
		}
		if (!SelnolinApplication.getParametersService().propertyExists("table_global_navigation_signets_2.0.2")) {
			PreparedStatement pstmtUpdate = null;
			Connection conn = null;
			try {
				conn = getConnection("checkSQL");
				// update navigation add money tinyint(1)
				try {
					// Rows that already exist receive PokerVariables.Money.CASH as their money
					// value.
					pstmtUpdate = conn.prepareStatement("ALTER TABLE navigation ADD money tinyint(1) NOT NULL DEFAULT " + PokerVariables.Money.CASH);
					pstmtUpdate.execute();
					pstmtUpdate.close();
				} catch (Exception e) {
					// A message starting with "Duplicate" means the column was added on an earlier
					// run. That case is logged briefly, without the exception.
					if (e.getMessage().startsWith("Duplicate")) {
						SelnolinUtils.error("column money already created");
					} else {
						SelnolinUtils.error(e.getMessage(), e);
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
			SelnolinApplication.getParametersService().updateProperty("table_global_navigation_signets_2.0.2", true);
		}
		// Inserted through the filter service into the navigation table, so this step depends on
		// the two steps above. Running it twice would insert the signets twice; the flag is what
		// prevents that.
		if (!SelnolinApplication.getParametersService().propertyExists("table_global_navigation_default_signets_1.9.7")) {
			GlobalNavigationNode node;
			node = new GlobalNavigationNode();
			node.setTab(2);
			node.setModule(1);
			node.setSubModule(1);
			node.setFilterNode(ParameterVariables.nodeGamesCurrentSessionTournament);
			node.setSortName("START_DATE_T");
			node.setSortDirection("DESC");
			node.setGroupBy(0);
			node.setOptions("");
			SelnolinApplication.getFilterService().insertGlobalNavigationNode(I18NManager.getMessage("signets.default.sessions.tournament.currentList"), node);

			node = new GlobalNavigationNode();
			node.setTab(2);
			node.setModule(1);
			node.setSubModule(2);
			node.setFilterNode(ParameterVariables.nodeGamesAllTournament);
			node.setSortName("hands.results.column.name");
			node.setSortDirection("DESC");
			node.setGroupBy(-3);
			node.setOptions("");
			SelnolinApplication.getFilterService().insertGlobalNavigationNode(I18NManager.getMessage("signets.default.sessions.tournament.results"), node);

			node = new GlobalNavigationNode();
			node.setTab(3);
			node.setModule(1);
			node.setSubModule(2);
			node.setFilterNode(ParameterVariables.nodeGamesCurrentSessionTournament);
			node.setSortName("hands.results.column.name");
			node.setSortDirection("DESC");
			node.setGroupBy(19);
			node.setOptions("");
			SelnolinApplication.getFilterService().insertGlobalNavigationNode(I18NManager.getMessage("signets.default.hands.tournament.results"), node);

			node = new GlobalNavigationNode();
			node.setTab(8);
			node.setModule(1);
			node.setSubModule(1);
			node.setFilterNode(ParameterVariables.nodeOpponentsCurrentSessionTournament);
			node.setSortName("PSEUDO");
			node.setSortDirection("ASC");
			node.setGroupBy(0);
			node.setOptions("");
			SelnolinApplication.getFilterService().insertGlobalNavigationNode(I18NManager.getMessage("signets.default.opponents.tournament"), node);

			node = new GlobalNavigationNode();
			node.setTab(2);
			node.setModule(2);
			node.setSubModule(2);
			node.setFilterNode(ParameterVariables.nodeGamesAllCashgame);
			node.setSortName("hands.results.column.name");
			node.setSortDirection("DESC");
			node.setGroupBy(20);
			node.setOptions("");
			SelnolinApplication.getFilterService().insertGlobalNavigationNode(I18NManager.getMessage("signets.default.sessions.cashgame.results"), node);

			node = new GlobalNavigationNode();
			node.setTab(3);
			node.setModule(2);
			node.setSubModule(3);
			node.setFilterNode(ParameterVariables.nodeGamesCurrentSessionCashgame);
			// An empty sort name is passed as is, unlike the other signets.
			node.setSortName("");
			node.setSortDirection("ASC");
			node.setGroupBy(1);
			// Newline-separated key=value options, stored in the OPTIONS column.
			node.setOptions("12=false\n10=false\n9=false");
			SelnolinApplication.getFilterService().insertGlobalNavigationNode(I18NManager.getMessage("signets.default.hands.cashgame.evolution"), node);

			node = new GlobalNavigationNode();
			node.setTab(8);
			node.setModule(2);
			node.setSubModule(1);
			node.setFilterNode(ParameterVariables.nodeOpponentsCurrentSessionCashgame);
			node.setSortName("PSEUDO");
			node.setSortDirection("ASC");
			node.setGroupBy(0);
			node.setOptions("");
			SelnolinApplication.getFilterService().insertGlobalNavigationNode(I18NManager.getMessage("signets.default.opponents.cashgame"), node);
			SelnolinApplication.getParametersService().updateProperty("table_global_navigation_default_signets_1.9.7", true);
		}
		if (!SelnolinApplication.getParametersService().propertyExists("table_filters_v2")) {
			String navigationTableCreate;
			PreparedStatement pstmt = null;
			Connection conn = null;
			ResultSet res = null;
			try {
				conn = getConnection("X2");
				pstmt = conn.prepareStatement("SHOW TABLES LIKE 'filters'");
				res = pstmt.executeQuery();
				// When the table exists the statement is swapped for DROP TABLE; otherwise the
				// execute below simply reruns the SHOW TABLES query, which changes nothing.
				// Closing the statement here also closes its result set.
				if (res.next()) {
					pstmt.close();
					pstmt = conn.prepareStatement("DROP TABLE filters");
				}
				pstmt.execute();
				pstmt.close();
				navigationTableCreate = "CREATE TABLE filters (  ";
				navigationTableCreate += "ID \t\t\t\tint AUTO_INCREMENT NOT NULL,"; // internal automatic ID
				navigationTableCreate += "TAB \t\t\t\tint NOT NULL,"; // Tab for which the filter is defined
				navigationTableCreate += "MODULE \t\t\tint NOT NULL,"; // module for which the filter is defined
				navigationTableCreate += "NAME \t\t        varchar(255) NOT NULL DEFAULT '',"; // name of the node in the language selected
				navigationTableCreate += "FILTERS  \t\t\tmediumtext NOT NULL,"; // Representation of the filters to apply
				navigationTableCreate += "PRIMARY KEY (id)) ENGINE = MyISAM;";
				pstmt = conn.prepareStatement(navigationTableCreate);
				pstmt.execute();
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

			SelnolinApplication.getParametersService().updateProperty("table_filters_v2", true);
		}
		// This flag lives in the update registry (updateExists/addUpdate), not the property
		// registry used by the other steps. A name check against the other registry would not find
		// it. If the column already exists the ALTER fails, the error is logged, and the flag is
		// still recorded.
		if (!SelnolinApplication.getParametersService().updateExists("table_filters_user_edit_v2")) {
			PreparedStatement pstmtUpdate = null;
			Connection conn = null;
			try {
				conn = getConnection("checkSQL");
				pstmtUpdate = conn.prepareStatement("ALTER TABLE `filters` ADD `user_edit` int NOT NULL DEFAULT '1'");
				pstmtUpdate.executeUpdate();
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
			SelnolinApplication.getParametersService().addUpdate("table_filters_user_edit_v2", true);
		}
		if (!SelnolinApplication.getParametersService().propertyExists("new_filters_v2_sessions")) {
			String navigationTableReset;
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {
				// DELETE ALL SESSIONS FILTERS
				navigationTableReset = "DELETE FROM filters WHERE TAB =2";
				conn = getConnection("X2");
				pstmt = conn.prepareStatement(navigationTableReset);
				pstmt.execute();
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
			// CREATE FILTER NODES
			SelnolinApplication.getFilterService().insertDefaultFilterNode(new FilterNode(2, 1, I18NManager.getMessage("i18n_node.last_24"), "period=3\n"));
			SelnolinApplication.getFilterService().insertDefaultFilterNode(new FilterNode(2, 2, I18NManager.getMessage("i18n_node.last_24"), "period=3\n"));
			SelnolinApplication.getParametersService().updateProperty("new_filters_v2_sessions", true);
		}
		if (!SelnolinApplication.getParametersService().propertyExists("new_filters_v2_hands")) {
			String navigationTableReset;
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {

				// DELETE ALL HANDS FILTERS
				navigationTableReset = "DELETE FROM filters WHERE TAB =3";
				conn = getConnection("X2");
				pstmt = conn.prepareStatement(navigationTableReset);
				pstmt.execute();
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
			// CREATE FILTER NODES
			SelnolinApplication.getFilterService().insertDefaultFilterNode(new FilterNode(3, 1, I18NManager.getMessage("i18n_node.last_24"), "period=3\n"));
			SelnolinApplication.getFilterService().insertDefaultFilterNode(new FilterNode(3, 2, I18NManager.getMessage("i18n_node.last_24"), "period=3\n"));
			SelnolinApplication.getParametersService().updateProperty("new_filters_v2_hands", true);
		}
		// This step only adds nodes and deletes nothing, so it has to stay after the
		// new_filters_v2_hands step. If it ran first, the TAB=3 delete in that step would remove
		// these showdown nodes.
		if (!SelnolinApplication.getParametersService().propertyExists("new_filters_v2_hands_2")) {
			SelnolinApplication.getFilterService().insertDefaultFilterNode(new FilterNode(3, 1, I18NManager.getMessage("i18n_node.showdowns"), "result_group=3,4,7,8,11,12,15,16\n"));
			SelnolinApplication.getFilterService().insertDefaultFilterNode(new FilterNode(3, 2, I18NManager.getMessage("i18n_node.showdowns"), "result_group=3,4,7,8,11,12,15,16\n"));
			SelnolinApplication.getParametersService().updateProperty("new_filters_v2_hands_2", true);
		}
		if (!SelnolinApplication.getParametersService().propertyExists("new_filters_v2_opponents")) {
			String navigationTableReset;
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {

				// DELETE ALL OPPONENTS FILTERS
				navigationTableReset = "DELETE FROM filters WHERE TAB =8";
				conn = getConnection("X2");
				pstmt = conn.prepareStatement(navigationTableReset);
				pstmt.execute();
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
			// CREATE OPPONENTS FILTER NODES
			SelnolinApplication.getFilterService().insertDefaultFilterNode(new FilterNode(8, 1, I18NManager.getMessage("i18n_node.last_24"), "period=3\n"));
			SelnolinApplication.getFilterService().insertDefaultFilterNode(new FilterNode(8, 2, I18NManager.getMessage("i18n_node.last_24"), "period=3\n"));
			SelnolinApplication.getParametersService().updateProperty("new_filters_v2_opponents", true);
		}
		if (!SelnolinApplication.getParametersService().propertyExists("hands_group_correction_v2_0_2")) {
			String navigationTableReset;
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {
				// RESET HOLECARDS VALUE OF UNGROUPED HANDS IN EVERY SUMMARY TABLE
				int currentStep = 0;
				// Must equal tablesName.length, or the progress text reads wrong, for example 5/4.
				int totalStep = 4;
				conn = getConnection("X2");
				String[] tablesName = {
					"hands_summaries_V2_h1",
					"hands_summaries_V2_h2",
					"hands_summaries_V2_o1",
					"hands_summaries_V2_o2"
				};
				// If one table fails, the remaining tables are skipped, yet the flag below is
				// still set, so this step never runs again.
				for (String tableName : tablesName) {
					currentStep++;
					SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands") + " - " + currentStep + "/" + totalStep);
					// Only rows with GROUP_HOLECARDS=-1 are touched, and the update can be rerun
					// because it always writes the same -1.
					navigationTableReset = "UPDATE " + tableName + " SET HOLECARDS_VALUE=-1 WHERE GROUP_HOLECARDS=-1";
					pstmt = conn.prepareStatement(navigationTableReset);
					pstmt.execute();
					pstmt.close();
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
			SelnolinApplication.getParametersService().updateProperty("hands_group_correction_v2_0_2", true);
		}
	}
}
