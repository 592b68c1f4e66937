package com.selnolin.x3.server.hand;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

/**
 * Repository of the per-module filter models for hands. It implements the shared constant
 * interfaces so their names can be used unqualified here.
 */
public class HandRepository implements StatisticVariables, MysqlVariables, ResultsVariables, FilterVariables {
	
	/**
	 * Builds the filter models offered for hands of the given module,
	 * enabling the data-dependent ones only when the hand summaries contain matching hands.
	 */
	public List<FilterNode> getModels(int moduleInt) {
		
		// Filled in display order and always returned, never null. If the query or any later step
		// throws, the caller gets the nodes added so far, which can be an empty list.
		List<FilterNode> models = new ArrayList<FilterNode>();
		
		
		// Module 1 reads the h1 summaries and uses the tournament labels. Any other value falls
		// through to the h2 summaries and the cash-game labels, so an unknown module is treated as
		// module 2.
		if (moduleInt == 1) {
			boolean HU = false;
			boolean _3H = false;
			boolean SH = false;
			boolean FR = false;
			
			boolean sunday = false;
			boolean notSunday = false;
			
			boolean micro = false;
			boolean small = false;
			boolean medium = false;
			boolean big = false;
			
			FilterNode node = null;
			
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			
			try {
				conn = SelnolinApplication.getDataRepository().getConnection("getModels");
				
				// GROUP BY yields one row per distinct player count, weekday and limit
				// combination. The loop only needs to know whether each bucket occurs at least
				// once, not how many hands it has. Rows with currency not above 0 never count
				// toward any bucket.
				pstmt = conn.prepareStatement("SELECT NBPLAYERS, dayofweek(start_date), LIMIT_DETAILS from hands_summaries_v2_h1 where currency > 0 GROUP BY NBPLAYERS, dayofweek(start_date), LIMIT_DETAILS");
				res = pstmt.executeQuery();
				
				while (res.next()) {
					
					// NBPLAYERS
					int nbPlayers = res.getInt("NBPLAYERS");
					
					// These buckets must match the nbplayers ranges of the table-size nodes below.
					// 3 sets both _3H and SH because the SH node spans 3 to 6. Every other value
					// up to 6 sets SH, and anything above 6 sets FR (nbplayers_min=7). For
					// example, rows with 3 and 9 players enable 3H, SH and FR but not HU.
					if (nbPlayers == 2) {
						HU = true;
					} else if (nbPlayers == 3) {
						_3H = true;
						SH = true;
					} else if (nbPlayers <= 6) {
						SH = true;
					} else {
						FR = true;
					}
					
					// day of week (MySQL dayofweek: 1 = Sunday)
					int day = res.getInt("dayofweek(start_date)");
					
					// A row counts as Sunday only when the weekday is 1. Every other weekday
					// counts toward notSunday.
					if (day == 1) {
						sunday = true;
					} else {
						notSunday = true;
					}
					
					// LIMIT_DETAILS
					int limit_details = res.getInt("LIMIT_DETAILS");
					
					// Limit buckets follow the limit filters below: up to 3 is micro
					// (limit_max=3), 4 to 5 small, 6 to 8 medium, and 9 or more big (limit_min=9).
					// A value of 5 therefore enables only the Low node.
					if (limit_details <= 3) {
						micro = true;	
					} else if (limit_details <= 5) {
						small = true;
					} else if (limit_details <= 8) {
						medium = true;
					} else {
						big = true;
					}
				}
				
				// Last 24h
				node = new FilterNode(1, 3, 1, I18NManager.getMessage("i18n_node.last_24"), "period=3\n");
				node.setKeyModel("filter_auto.hands.1.24");
				models.add(node);
				
				// A node starts in state 1 only while no parameter exists under its key model.
				// Once that key is stored, the node is still listed but gets state 0. The period
				// nodes apply this rule alone, without looking at the query result.
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.24")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// This month
				node = new FilterNode(2, 3, 1, I18NManager.getMessage("i18n_node.this_month"), "period=11\n");
				node.setKeyModel("filter_auto.hands.1.month");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.month")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}

				// This year
				node = new FilterNode(3, 3, 1, I18NManager.getMessage("i18n_node.this_year"), "period=23\n");
				node.setKeyModel("filter_auto.hands.1.year");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.year")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// Sunday
				node = new FilterNode(6, 3, 1, I18NManager.getMessage("filtername.sessions.tournament.sunday"), "day_of_week=1\n");
				node.setKeyModel("filter_auto.hands.1.sunday");
				models.add(node);
				
				// Enabled only when both Sunday and non-Sunday hands exist, so the filter splits
				// the data. If every hand is from Sunday, or none is, the node gets state 0
				// whatever the parameter says.
				if (sunday && notSunday) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.sunday")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// Micro
				node = new FilterNode(10, 3, 1, I18NManager.getMessage("filtername.hands.tournament.micro"), "limit_max=3\n");
				node.setKeyModel("filter_auto.hands.1.micro");
				models.add(node);
				
				// The limit and table-size nodes are always added but get state 0 when the query
				// found no hand in their bracket. Only when such hands exist does the parameter
				// check decide.
				if (micro) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.micro")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// Low
				node = new FilterNode(11, 3, 1, I18NManager.getMessage("filtername.hands.tournament.low"), "limit_min=4\nlimit_max=5\n");
				node.setKeyModel("filter_auto.hands.1.low");
				models.add(node);
				
				if (small) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.low")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// Medium
				node = new FilterNode(12, 3, 1, I18NManager.getMessage("filtername.hands.tournament.medium"), "limit_min=6\nlimit_max=8\n");
				node.setKeyModel("filter_auto.hands.1.medium");
				models.add(node);
				
				if (medium) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.medium")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// High
				node = new FilterNode(13, 3, 1, I18NManager.getMessage("filtername.hands.tournament.high"), "limit_min=9\n");
				node.setKeyModel("filter_auto.hands.1.high");
				models.add(node);
				
				if (big) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.high")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// HU
				node = new FilterNode(2, 3, 1, I18NManager.getMessage("filtername.hands.tournament.HU"), "nbplayers_min=2\nnbplayers_max=2\n");
				node.setKeyModel("filter_auto.hands.1.HU");
				models.add(node);
				
				if (HU) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.HU")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// 3H
				node = new FilterNode(3, 3, 1, I18NManager.getMessage("filtername.hands.tournament.3H"), "nbplayers_min=3\nnbplayers_max=3\n");
				node.setKeyModel("filter_auto.hands.1.3H");
				models.add(node);
				
				if (_3H) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.3H")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// SH
				node = new FilterNode(4, 3, 1, I18NManager.getMessage("filtername.hands.tournament.SH"), "nbplayers_min=3\nnbplayers_max=6\n");
				node.setKeyModel("filter_auto.hands.1.SH");
				models.add(node);
				
				if (SH) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.SH")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// FR
				node = new FilterNode(5, 3, 1, I18NManager.getMessage("filtername.hands.tournament.FR"), "nbplayers_min=7\n");
				node.setKeyModel("filter_auto.hands.1.FR");
				models.add(node);
				
				if (FR) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.FR")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// Short
				node = new FilterNode(10, 3, 1, I18NManager.getMessage("filtername.hands.tournament.zone.short"), "stacks_max=3\n");
				node.setKeyModel("filter_auto.hands.1.short");
				models.add(node);
				
				// Stack-zone, invest-group and statistic nodes do not depend on the query. Only
				// their parameter decides the state.
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.short")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// Medium
				node = new FilterNode(11, 3, 1, I18NManager.getMessage("filtername.hands.tournament.zone.medium"), "stacks_min=4\nstacks_max=5\n");
				node.setKeyModel("filter_auto.hands.1.medium");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.medium")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// Deep
				node = new FilterNode(12, 3, 1, I18NManager.getMessage("filtername.hands.tournament.zone.deep"), "stacks_min=6\n");
				node.setKeyModel("filter_auto.hands.1.deep");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.deep")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// small invest
				node = new FilterNode(13, 3, 1, I18NManager.getMessage("filtername.hands.tournament.invest.small"), "invest_group=1,2,3,4\n");
				node.setKeyModel("filter_auto.hands.1.invest.small");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.invest.small")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// medium invest
				node = new FilterNode(14, 3, 1, I18NManager.getMessage("filtername.hands.tournament.invest.medium"), "invest_group=5,6,7\n");
				node.setKeyModel("filter_auto.hands.1.invest.medium");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.invest.medium")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// big invest
				node = new FilterNode(15, 3, 1, I18NManager.getMessage("filtername.hands.tournament.invest.big"), "invest_group=8,9,10,11,12,13\n");
				node.setKeyModel("filter_auto.hands.1.invest.big");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.invest.big")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// PFR
				node = new FilterNode(16, 3, 1, I18NManager.getMessage("filtername.hands.tournament.PFR"), "statistic="+StatisticVariables.Statistic.PreflopRaise+"\n");
				node.setKeyModel("filter_auto.hands.1.pfr");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.pfr")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// PFC
				node = new FilterNode(17, 3, 1, I18NManager.getMessage("filtername.hands.tournament.PFC"), "statistic="+StatisticVariables.Statistic.PreflopCall+"\n");
				node.setKeyModel("filter_auto.hands.1.pfc");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.pfc")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
			} catch (Exception e) {
				// Logged and swallowed, so a database failure shows up as a shorter or empty model
				// list rather than an exception.
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				// Closed in reverse order of opening. closeQuietly accepts null, so this also
				// works when the connection or the statement was never obtained.
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		} else {
			// The second module has no Sunday flags. It offers no Sunday node, and position nodes
			// take the place of the stack-zone nodes.
			boolean HU = false;
			boolean _3H = false;
			boolean SH = false;
			boolean FR = false;
			
			boolean micro = false;
			boolean small = false;
			boolean medium = false;
			boolean big = false;
			
			FilterNode node = null;
			
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			
			try {
				conn = SelnolinApplication.getDataRepository().getConnection("getModels");
				
				// Same grouping query as module 1 but on the h2 summaries. The weekday column is
				// still selected but is not read in this branch.
				pstmt = conn.prepareStatement("SELECT NBPLAYERS, dayofweek(start_date), LIMIT_DETAILS from hands_summaries_v2_h2 where currency > 0 GROUP BY NBPLAYERS, dayofweek(start_date), LIMIT_DETAILS");
				res = pstmt.executeQuery();
				
				while (res.next()) {
					
					// NBPLAYERS
					int nbPlayers = res.getInt("NBPLAYERS");
					
					if (nbPlayers == 2) {
						HU = true;
					} else if (nbPlayers == 3) {
						_3H = true;
						SH = true;
					} else if (nbPlayers <= 6) {
						SH = true;
					} else {
						FR = true;
					}
					
					// LIMIT_DETAILS
					int limit_details = res.getInt("LIMIT_DETAILS");
					
					if (limit_details <= 3) {
						micro = true;	
					} else if (limit_details <= 5) {
						small = true;
					} else if (limit_details <= 8) {
						medium = true;
					} else {
						big = true;
					}
				}
				
				// Last 24h
				node = new FilterNode(1, 3, 2, I18NManager.getMessage("i18n_node.last_24"), "period=3\n");
				node.setKeyModel("filter_auto.hands.2.24");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.24")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// This month
				node = new FilterNode(2, 3, 2, I18NManager.getMessage("i18n_node.this_month"), "period=11\n");
				node.setKeyModel("filter_auto.hands.2.month");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.month")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
	
				// This year
				node = new FilterNode(3, 3, 2, I18NManager.getMessage("i18n_node.this_year"), "period=23\n");
				node.setKeyModel("filter_auto.hands.2.year");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.year")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}			
				
	
				// separator
				models.add(new FilterNode());
				
				// Micro
				node = new FilterNode(10, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.micro"), "limit_max=3\n");
				node.setKeyModel("filter_auto.hands.2.micro");
				models.add(node);
				
				if (micro) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.micro")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// Low
				node = new FilterNode(11, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.low"), "limit_min=4\nlimit_max=5\n");
				node.setKeyModel("filter_auto.hands.2.low");
				models.add(node);
				
				if (small) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.low")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// Medium
				node = new FilterNode(12, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.medium"), "limit_min=6\nlimit_max=8\n");
				node.setKeyModel("filter_auto.hands.2.medium");
				models.add(node);
				
				if (medium) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.medium")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// High
				node = new FilterNode(13, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.high"), "limit_min=9\n");
				node.setKeyModel("filter_auto.hands.2.high");
				models.add(node);
				
				if (big) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.high")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// HU
				node = new FilterNode(2, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.HU"), "nbplayers_min=2\nnbplayers_max=2\n");
				node.setKeyModel("filter_auto.hands.2.HU");
				models.add(node);
				
				if (HU) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.HU")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// 3H
				node = new FilterNode(3, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.3H"), "nbplayers_min=3\nnbplayers_max=3\n");
				node.setKeyModel("filter_auto.hands.2.3H");
				models.add(node);
				
				if (_3H) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.3H")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// SH
				node = new FilterNode(4, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.SH"), "nbplayers_min=3\nnbplayers_max=6\n");
				node.setKeyModel("filter_auto.hands.2.SH");
				models.add(node);
				
				if (SH) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.SH")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// FR
				node = new FilterNode(5, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.FR"), "nbplayers_min=7\n");
				node.setKeyModel("filter_auto.hands.2.FR");
				models.add(node);
				
				if (FR) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.FR")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// BB
				node = new FilterNode(6, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.position.bb"), "positions=1,2\n");
				node.setKeyModel("filter_auto.hands.2.position.bb");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.position.bb")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}

				// Early
				node = new FilterNode(7, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.position.early"), "positions=3,4,5,6,7\n");
				node.setKeyModel("filter_auto.hands.2.position.early");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.position.early")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// Middle
				node = new FilterNode(8, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.position.middle"), "positions=8\n");
				node.setKeyModel("filter_auto.hands.2.position.middle");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.position.middle")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// Late
				node = new FilterNode(9, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.position.late"), "positions=9,10\n");
				node.setKeyModel("filter_auto.hands.2.position.late");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.position.late")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// small invest
				node = new FilterNode(13, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.invest.small"), "invest_group=1,2,3,4\n");
				node.setKeyModel("filter_auto.hands.2.invest.small");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.invest.small")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// medium invest
				node = new FilterNode(14, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.invest.medium"), "invest_group=5,6,7\n");
				node.setKeyModel("filter_auto.hands.2.invest.medium");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.invest.medium")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// big invest
				node = new FilterNode(15, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.invest.big"), "invest_group=8,9,10,11,12,13\n");
				node.setKeyModel("filter_auto.hands.2.invest.big");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.invest.big")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// PFR
				node = new FilterNode(16, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.PFR"), "statistic="+StatisticVariables.Statistic.PreflopRaise+"\n");
				node.setKeyModel("filter_auto.hands.2.pfr");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.pfr")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// PFC
				node = new FilterNode(17, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.PFC"), "statistic="+StatisticVariables.Statistic.PreflopCall+"\n");
				node.setKeyModel("filter_auto.hands.2.pfc");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.pfc")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		}
		
		// Both branches fill the same list, so a module number always yields one branch's nodes
		// and never a mix.
		return models;
	}
}
