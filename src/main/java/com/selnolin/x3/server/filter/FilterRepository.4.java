package com.selnolin.x3.server.filter;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.StartingHandGroups;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.apache.commons.dbutils.DbUtils;

/**
 * Builds the filtered hand-summary queries. SQL is assembled from FilterNode properties, and the
 * only bound parameters are the end and start dates.
 */
public class FilterRepository implements StatisticVariables, FilterVariables, MysqlVariables {

	/**
	 * Counts hands per value of the chosen grouping column, mapping each group value to its count.
	 * Any failure is logged, and whatever was collected so far is returned, possibly an empty
	 * table.
	 */
	public Hashtable<Integer, Integer> getRepartition(FilterNode currentNode, PokerGame game, int pseudo, StatisticDetailType repartitionType, StatisticConfiguration statisticConfiguration) {
		Hashtable<Integer, Integer> repartition = new Hashtable<>();
		Properties save = new Properties();
		int nbhands;
		int val;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			String repartitionStR = "GROUP_HOLECARDS";
			switch (repartitionType) {
			case STATS_BY_HAND:
				repartitionStR = "GROUP_HOLECARDS";
				break;
			case STATS_BY_FINAL_HAND:
				repartitionStR = "HAND_RANK_FINAL";
				break;
			case STATS_BY_FLOP_HAND:
				repartitionStR = "HAND_RANK_F";
				break;
			case STATS_BY_TURN_HAND:
				repartitionStR = "HAND_RANK_T";
				break;
			case STATS_BY_AMOUNT_PREFLOP_1:
				repartitionStR = "AMOUNT_PREFLOP_1";
				break;
			case STATS_BY_AMOUNT_PREFLOP_2:
				repartitionStR = "AMOUNT_PREFLOP_2";
				break;
			case STATS_BY_AMOUNT_PREFLOP_3:
				repartitionStR = "AMOUNT_PREFLOP_3";
				break;
			case STATS_BY_AMOUNT_FLOP_1:
				repartitionStR = "AMOUNT_FLOP_1";
				break;
			case STATS_BY_AMOUNT_FLOP_2:
				repartitionStR = "AMOUNT_FLOP_2";
				break;
			case STATS_BY_AMOUNT_FLOP_3:
				repartitionStR = "AMOUNT_FLOP_3";
				break;
			case STATS_BY_AMOUNT_TURN_1:
				repartitionStR = "AMOUNT_TURN_1";
				break;
			case STATS_BY_AMOUNT_TURN_2:
				repartitionStR = "AMOUNT_TURN_2";
				break;
			case STATS_BY_AMOUNT_TURN_3:
				repartitionStR = "AMOUNT_TURN_3";
				break;
			case STATS_BY_AMOUNT_RIVER_1:
				repartitionStR = "AMOUNT_RIVER_1";
				break;
			case STATS_BY_AMOUNT_RIVER_2:
				repartitionStR = "AMOUNT_RIVER_2";
				break;
			case STATS_BY_AMOUNT_RIVER_3:
				repartitionStR = "AMOUNT_RIVER_3";
				break;
			default:
				repartitionStR = "GROUP_HOLECARDS";
				break;
			}
			String select = repartitionStR;
			if ("GROUP_HOLECARDS".equals(repartitionStR)) {
				select = StartingHandGroups.getSqlSelect();
				// Grouping and reading use the column derived from the select expression, so the
				// GROUP BY and the getInt by name refer to the same result column.
				repartitionStR = StartingHandGroups.getSqlColumn(select);
			}
			String notDoneStr = currentNode.getFilterBoolean("statistic_not_done") ? getWhereNotDone(statisticConfiguration.getStatistic()) : null;
			// The not-done clause is placed directly before "then", so a trailing " AND " on it
			// becomes " AND then ", and the replace removes that dangling AND.
			String countTimes = notDoneStr != null ? ("COUNT(case when " + notDoneStr + "then 1 else null end)").replace(" AND then ", " then ") : getCountTimes(statisticConfiguration.getStatistic());
			String sqlStr = "select sql_no_cache " + select + "," + countTimes + " AS TIMES";
			connection = SelnolinApplication.getDataRepository().getConnection("hands.reloadResultsTable");
			// Must run before the statement is built, since the filters it applies are read while
			// building. They are put back at the end of the method, after the connection is
			// closed.
			save = applyStatisticFilters(currentNode, statisticConfiguration);
			pstmt = makePSTMTForHandsSummaries(connection, sqlStr, " GROUP BY " + repartitionStR, currentNode, game, "", "", pseudo, false, false, "getRepartition");
			res = pstmt.executeQuery();
			while (res.next()) {
				nbhands = res.getInt("TIMES");
				val = res.getInt(repartitionStR);
				repartition.put(val, nbhands);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(connection, pstmt, res);
		}
		// Runs outside the try, so the filters are restored whether or not the query failed.
		restoreStatisticFilters(currentNode, save);
		return repartition;
	}

	private static String qualifyHandsColumn(String sort) {
		// PLAYERS also has an ID column (see the PLAYERS join), so these names get the hands alias
		// to avoid an ambiguous column in ORDER BY.
		if ("ID".equalsIgnoreCase(sort) || "NOTES".equalsIgnoreCase(sort) || "SITE_ID".equalsIgnoreCase(sort)) {
			return "hands." + sort;
		}
		return sort;
	}

	/**
	 * Only ASC or DESC, in any case and with outer spaces, reach the SQL text. Anything else,
	 * including null, gives an empty keyword, which means ascending order.
	 */
	private static String sortDirectionKeyword(String sortDirection) {
		if (sortDirection != null) {
			String direction = sortDirection.trim();
			if ("DESC".equalsIgnoreCase(direction)) {
				return "DESC";
			}
			if ("ASC".equalsIgnoreCase(direction)) {
				return "ASC";
			}
		}
		return "";
	}

	/**
	 * For example, module 2 with CASH gives "NBHANDS_O2_CASH_P". Returns null when money is null
	 * or the update flag is absent, and the vilain hand-count bounds are then not applied.
	 */
	public String getPlayerHandsColumn(int module, PokerVariables.Money money) {
		if (money != null && SelnolinApplication.getParametersService().updateExists("checkPlayerHandCountersV2_1548")) {
			return "NBHANDS_O" + module + "_" + (money == PokerVariables.Money.CASH ? "CASH" : money == PokerVariables.Money.FPP ? "FPP" : "PLAY") + "_P";
		} else {
			return null;
		}
	}

	public boolean needsVilainGames(FilterNode currentNode, int repartitionType, String sort) {
		boolean needsGames = false;
		Properties filters = currentNode.getFilters();
		List<String> tempproperties = new ArrayList<>();
		tempproperties.add("player_min_hands");
		tempproperties.add("player_max_hands");

		for (String property : tempproperties) {
			needsGames |= filters.containsKey(property);
		}
		return needsGames;
	}

	/**
	 * Decides whether the tournaments table must be joined. The period is expanded into start_date
	 * and end_date before those keys are checked, so a period filter alone also triggers the join.
	 */
	public boolean needsGames(FilterNode currentNode, int repartitionType, String sort) {
		boolean needsGames = currentNode.isCurrentSession() || currentNode.isSessionNameFilter() || currentNode.isNbSeatsFilter();
		if (sort != null) {
			needsGames |= sort.equals("sum(nbhands)") || sort.equals("count(distinct ID_T)") || sort.equals("sum(if(PROBLEM=false AND REBUY_PROBLEM=false, AMOUNT_WON + BOUNTY - AMOUNT_GLOBAL ,0))") || sort.equals("sum(AMOUNT_NET)");
		}
		if (!needsGames) {
			needsGames |= repartitionType == 38 || repartitionType == 46 || repartitionType == 50;
		}
		if (!needsGames) {
			List<String> tempproperties = new ArrayList<>();
			Properties filters = currentNode.getFilters();
			if (currentNode.getTab() == 8) {
				tempproperties.add("current_variant");
				tempproperties.add("schedules");
				if (filters.containsKey("period")) {
					setPeriod(filters, Integer.parseInt(filters.getProperty("period")));
				}
				tempproperties.add("start_date");
				tempproperties.add("end_date");
				tempproperties.add("day_of_week");
				tempproperties.add("player_min_games");
			} else if (currentNode.getTab() == 4 || currentNode.getTab() == 20) {
				tempproperties.add("schedules");
				tempproperties.add("day_of_week");
			}
			tempproperties.add("real_limit_min");
			tempproperties.add("real_limit_max");
			tempproperties.add("siteIds");
			tempproperties.add("categories");
			tempproperties.add("bookmark");
			tempproperties.add("recent_views");
			tempproperties.add("specialties");
			tempproperties.add("structures");
			tempproperties.add("finish_category");
			tempproperties.add("inthemoney");
			tempproperties.add("not_inthemoney");
			tempproperties.add("node_players");
			tempproperties.add("seats_min");
			tempproperties.add("seats_max");
			tempproperties.add("starting_stacks_money_min");
			tempproperties.add("starting_stacks_money_max");
			tempproperties.add("starting_stacks_percentage_min");
			tempproperties.add("starting_stacks_percentage_max");
			tempproperties.add("blinds_percentage_min");
			tempproperties.add("blinds_percentage_max");
			tempproperties.add("min_hands");
			tempproperties.add("max_hands");
			tempproperties.add("prizepool_min");
			tempproperties.add("prizepool_max");
			tempproperties.add("spin_x_min");
			tempproperties.add("spin_x_max");
			tempproperties.add("finish_category");
			tempproperties.add("last_hand_percentage_manual_min");
			tempproperties.add("node_finish");
			tempproperties.add("nofpp");
			tempproperties.add("game_level_start_min");
			tempproperties.add("game_level_start_max");
			tempproperties.add("game_level_entry_min");
			tempproperties.add("game_level_entry_max");
			tempproperties.add("game_level_end_min");
			tempproperties.add("game_level_end_max");
			for (String property : tempproperties) {
				needsGames |= filters.containsKey(property);
			}
		}
		return needsGames;
	}

	private boolean needsVilainPlayer(Properties filters, String sort) {
		// sort must not be null here, nor in the other needs checks that call equals or contains
		// on it.
		boolean needsVilainPlayer = sort.equals("PLAYERS.PSEUDO");
		if (!needsVilainPlayer) {
			List<String> tempproperties = new ArrayList<>();
			tempproperties.add("vilain_categories");
			tempproperties.add("vilain_name");
			tempproperties.add("vilain_player_bookmark");
			tempproperties.add("vilain_player_recent_views");
			for (String property : tempproperties) {
				needsVilainPlayer |= filters.containsKey(property);
			}
		}
		return needsVilainPlayer;
	}

	private boolean needsVilainHand(Properties filters, String sort) {
		List<String> tempproperties = new ArrayList<>();
		tempproperties.add("vilain_positions");
		tempproperties.add("vilain_stacks_bb_min");
		tempproperties.add("vilain_stacks_bb_max");
		tempproperties.add("vilain_stacks_money_min");
		tempproperties.add("vilain_stacks_money_max");
		tempproperties.add("vilain_invest_group");
		tempproperties.add("vilain_flop_combinations");
		tempproperties.add("vilain_turn_combinations");
		tempproperties.add("vilain_final_combinations");
		tempproperties.add("vilain_flop_combinations_o");
		tempproperties.add("vilain_turn_combinations_o");
		tempproperties.add("vilain_final_combinations_o");
		tempproperties.add("vilain_result_group");
		tempproperties.add("vilain_statistic");
		tempproperties.add("vilain_statistic2");
		tempproperties.add("vilain_statistic3");
		tempproperties.add("vilain_statistic4");
		tempproperties.add("vilain_statistic5");
		tempproperties.add("stacks_cover_vilain");
		tempproperties.add("stacks_not_cover_vilain");
		boolean needsVilainHand = false;
		for (String property : tempproperties) {
			needsVilainHand |= filters.containsKey(property);
		}
		return needsVilainHand;
	}

	private boolean needsHandInfos(Properties filters) {
		return filters.containsKey("nbplayers_flop_min") || filters.containsKey("nbplayers_flop_max") || filters.containsKey("hand_showdown_hu") || filters.containsKey("hand_showdown_multiway");
	}

	private boolean needsHandLevels(Properties filters, String sort, int repartitionType) {
		return filters.containsKey("level_min") || filters.containsKey("level_max") || sort.contains("hand_levels.") || repartitionType == 52;
	}

	public PreparedStatement makePSTMTForHandsSummaries(Connection connection, String select, String groupby, FilterNode currentNode, PokerGame currentPokerGame, String sort, String sortDirection, int id, boolean needsCurrency, boolean live, String origin) {
		return makePSTMTForHandsSummaries(connection, select, groupby, 0, currentNode, currentPokerGame, sort, sortDirection, id, needsCurrency, live, origin);
	}

	public PreparedStatement makePSTMTForHandsSummaries(Connection connection, String select, String groupby, int repartitionType, FilterNode currentNode, PokerGame currentPokerGame, String sort, String sortDirection, int id, boolean needsCurrency, boolean live, String origin) {

		PreparedStatement pstmt = null;
		ResultSet res = null;

		try {
			// A null sort throws here. The exception is logged and the method returns null.
			boolean needsHandsViews = currentNode.getFilterBoolean("hand_recent_views", false) || sort.equals("HANDS_VIEWS.VIEW_DATE_H");

			boolean needsGames = needsGames(currentNode, repartitionType, sort) || getHudSpecialties(currentNode, id) != null;
			boolean vilainGames = needsVilainGames(currentNode, repartitionType, sort);
			boolean vilainPlayer = needsVilainPlayer(currentNode.getFilters(), sort);
			boolean vilainHand = needsVilainHand(currentNode.getFilters(), sort);
			String vilainTableName = getNameHandTableVilainHands(currentNode, id);
			String sqlFROM = " from " + getNameTableHands(currentNode, id) + " as hands";
			String sqlWHERE = " WHERE ";
			if (currentNode.getModule() == 2) {
				sqlFROM += " LEFT JOIN hand_bonuses ON hands.HAND_ID = hand_bonuses.HAND_ID_B";
				sqlFROM += " LEFT JOIN hand_rakes ON hands.HAND_ID = hand_rakes.HAND_ID_R";
			}
			if (select.contains("hand_vs_hero_ev.") || sort.contains("hand_vs_hero_ev.")) {
				sqlFROM += " LEFT JOIN hand_vs_hero_ev ON hands.HAND_ID = hand_vs_hero_ev.HAND_ID_V AND hands.HAND_NUM = hand_vs_hero_ev.HAND_NUM_V AND hands.SEAT = hand_vs_hero_ev.SEAT_V";
			}
			if (select.contains("hand_line_ev.") || sort.contains("hand_line_ev.")) {
				sqlFROM += " LEFT JOIN hand_line_ev ON hands.HAND_ID = hand_line_ev.HAND_ID_LE AND hands.HAND_NUM = hand_line_ev.HAND_NUM_LE AND hands.SEAT = hand_line_ev.SEAT_LE";
			}
			if (vilainHand) {
				// Id 0, or one of the user's own pseudos, counts as the user's own hands.
				boolean myHands = id == 0 || SelnolinApplication.getParametersService().getAllMyPseudos().contains(id);
				if (!myHands && SelnolinApplication.getParametersService().updateExists("checkVilainViewsV2_1550")) {
					String vilainTableNameAny = "hands_summaries_vilain_any_" + currentNode.getModule();
					sqlFROM += " JOIN " + vilainTableNameAny + " ON hands.ID = " + vilainTableNameAny + ".VILAIN_KEY_ID AND " + vilainTableNameAny + ".VILAIN_HAND_ID IS NOT NULL";
				} else {
					sqlFROM += " JOIN " + vilainTableName + " ON hands.HAND_ID = " + vilainTableName + ".VILAIN_HAND_ID AND " + vilainTableName + ".vilain_PLAYER_ID=hands.VILAIN_ID";
				}
			}
			if (needsHandInfos(currentNode.getFilters())) {
				sqlFROM += " JOIN hand_infos ON hands.HAND_ID = hand_infos.HAND_ID_I AND hands.HAND_NUM = hand_infos.HAND_NUM_I";
			}
			if (needsHandLevels(currentNode.getFilters(), sort, repartitionType)) {
				sqlFROM += " LEFT JOIN hand_levels ON hands.HAND_ID = hand_levels.HAND_ID_L AND hands.HAND_NUM = hand_levels.HAND_NUM_L";
			}

			if (needsCurrency) {
				PokerVariables.Currency refCur = SelnolinApplication.getParametersService().getReferenceCurrency();
				sqlFROM += ", CURRENCY_CONVERSION ";
				sqlWHERE += " CURRENCY1=CURRENCY AND CURRENCY2=" + refCur + " AND ";
			}
			if (needsHandsViews) {
				sqlFROM += ", HANDS_VIEWS";
				sqlWHERE += " HANDS_VIEWS.HID=HAND_ID AND HANDS_VIEWS.MODULE=" + currentNode.getModule() + " AND ";
			}
			if (needsGames) {
				sqlFROM += ", " + getNameTableTournaments(currentNode, id);
				sqlWHERE += " TOURNAMENT_ID=ID_T AND PLAYER_ID=PLAYER_ID_T AND ";
			}
			// Every WHERE fragment below ends in " AND ". The trailing one is trimmed after the
			// query is assembled.
			String vilainHandsFieldNameStr = null;
			if (vilainGames) {
				PokerVariables.Money currentMoney;
				if (currentNode.getFilters().containsKey("current_money")) {
					currentMoney = PokerVariables.Money.get(Integer.parseInt(currentNode.getFilters().getProperty("current_money")));
				} else {
					currentMoney = SelnolinApplication.getParametersService().getGlobalMoney();
				}
				vilainHandsFieldNameStr = getPlayerHandsColumn(currentNode.getModule(), currentMoney);
			}
			if (vilainPlayer || vilainHandsFieldNameStr != null) {
				sqlFROM += ", PLAYERS";
				sqlWHERE += " hands.VILAIN_ID=PLAYERS.ID AND ";
			}
			if (vilainHandsFieldNameStr != null) {
				String sWhereVilainsGames = "";
				if (currentNode.getFilters().containsKey("player_min_hands")) {
					// The value is parsed to a long before being put into the SQL text, so a
					// non-numeric value throws and no statement is returned.
					sWhereVilainsGames += " PLAYERS." + vilainHandsFieldNameStr + ">= " + Long.parseLong(currentNode.getFilters().getProperty("player_min_hands").trim()) + " AND";
				}
				if (currentNode.getFilters().containsKey("player_max_hands")) {
					sWhereVilainsGames += " PLAYERS." + vilainHandsFieldNameStr + "<= " + Long.parseLong(currentNode.getFilters().getProperty("player_max_hands").trim()) + " AND";
				}
				if (sWhereVilainsGames.length() > 0) {
					// Drops the final " AND", which is 4 characters.
					sWhereVilainsGames = sWhereVilainsGames.substring(0, sWhereVilainsGames.length() - 4);
					// Rows with PERSO=true pass regardless of the hand-count bounds.
					sqlWHERE += " (PLAYERS.PERSO=true OR (" + sWhereVilainsGames + ")) AND ";
				}
			}

			long startDate = 0;
			long endDate = 0;
			// The user's original dates are saved because setPeriod overwrites start_date and
			// end_date in the shared filters. Only keys that held a positive value are written
			// back afterwards.
			long oldefiltrestartDate = 0;
			long oldefiltreendDate = 0;
			Properties filters = currentNode.getFilters();
			if (filters.containsKey("start_date")) {
				oldefiltrestartDate = Long.parseLong(filters.getProperty("start_date"));
			}
			if (filters.containsKey("end_date")) {
				oldefiltreendDate = Long.parseLong(filters.getProperty("end_date"));
			}
			if (filters.containsKey("period")) {
				setPeriod(filters, Integer.parseInt(filters.getProperty("period")));
			}
			if (filters.containsKey("start_date")) {
				startDate = Long.parseLong(filters.getProperty("start_date"));
			}
			if (filters.containsKey("end_date")) {
				endDate = Long.parseLong(filters.getProperty("end_date"));
			}
			if (filters.containsKey("sample_start")) {
				// An explicit sample start can only narrow the range, because the later of the two
				// dates wins.
				startDate = Math.max(startDate, Long.parseLong(filters.getProperty("sample_start")));
			} else if (currentNode.getNbHandsMax() > 0) {
				// Limit the sample to the most recent hands: find the start date of the oldest one kept
				boolean nbHandsMax = currentNode.getFilters().containsKey("hud_method_hero") || currentNode.getFilters().containsKey("hud_method_opponents");
				String whereHandsPlayerId = getWhereHandsPlayerId(currentNode, repartitionType, sort, currentPokerGame, id, nbHandsMax, startDate, endDate, live).toString();
				pstmt = connection
						.prepareStatement("select sql_no_cache start_date" + sqlFROM + sqlWHERE + whereHandsPlayerId + " order by start_date DESC limit " + currentNode.getNbHandsMax() + ", 1");
				int i = 0;
				// Binding order is end date first, then start date. Each is bound only when
				// positive, so the placeholders emitted by getWhereHandsPlayerId must follow the
				// same order and the same conditions.
				if (endDate > 0) {
					i++;
					pstmt.setTimestamp(i, new Timestamp(endDate));
				}
				if (startDate > 0) {
					i++;
					pstmt.setTimestamp(i, new Timestamp(startDate));
				}
				res = pstmt.executeQuery();
				if (res.next()) {
					startDate = res.getTimestamp(1).getTime();
				}
				// Closed here because pstmt and res are reassigned for the main query below.
				pstmt.close();
				res.close();
			}

			String sWHERE = getWhereHandsPlayerId(currentNode, repartitionType, sort, currentPokerGame, id, false, startDate, endDate, live).toString();
			String SQLSTR = select + sqlFROM + sqlWHERE + sWHERE;

			// No condition was added, so the bare " WHERE " (7 characters) is cut off.
			if (SQLSTR.endsWith(" WHERE ")) {

				SQLSTR = SQLSTR.substring(0, SQLSTR.length() - 7);
			}

			StringBuffer sql = new StringBuffer(SQLSTR);

			if (!groupby.isEmpty()) {
				sql.append(groupby);
			}
			if (!sort.isEmpty() && !sort.equals("PLAYERS.PSEUDO")) {
				// hands.ID breaks ties between equal sort values. For example, a value of 3 with
				// ID 42 sorts as 3000000042. This keeps the order by sort value only while IDs
				// stay below 1,000,000,000.
				sql.append(" ORDER BY ((" + qualifyHandsColumn(sort) + "*1000000000)+hands.ID) " + sortDirectionKeyword(sortDirection));
			} else if (!sort.isEmpty() && sort.equals("PLAYERS.PSEUDO")) {
				sql.append(" ORDER BY " + sort + " " + sortDirectionKeyword(sortDirection));
			}
			String query = sql.toString();
			// Cutting 4 characters leaves the final space in place.
			if (query.endsWith(" AND ")) {
				query = query.substring(0, query.length() - 4);
			}
			// Handles the case where the group or order clause follows a WHERE that ended in " AND
			// ".
			query = query.replace(" AND ORDER", " ORDER").replace(" AND GROUP BY", " GROUP BY");

			pstmt = connection.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			// With a forward-only, read-only statement, Integer.MIN_VALUE makes the MySQL driver
			// stream rows one at a time instead of buffering them all. The connection cannot run
			// another statement until this result set is read to the end or closed.
			pstmt.setFetchSize(Integer.MIN_VALUE);
			int i = 0;
			if (endDate > 0) {
				i++;
				pstmt.setTimestamp(i, new Timestamp(endDate));
			}
			if (startDate > 0) {
				i++;
				pstmt.setTimestamp(i, new Timestamp(startDate));
			}

			if (oldefiltrestartDate > 0) {
				filters.setProperty("start_date", "" + oldefiltrestartDate);
			}
			if (oldefiltreendDate > 0) {
				filters.setProperty("end_date", "" + oldefiltreendDate);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			try {
				res.close();
			} catch (Exception ex) {
			}
		}
		// Null if building failed. The caller owns the returned statement and must close it.
		return pstmt;
	}

}
