package com.selnolin.x3.server.filter;

import com.google.api.client.util.Joiner;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.util.List;
import java.util.Properties;

// Builds SQL WHERE fragments from filter properties and chooses the names of the hands and tournaments tables.
public class FilterRepository implements StatisticVariables, FilterVariables, MysqlVariables {
	public StringBuffer getWhereGamePlayerId(FilterNode node, int playerId, boolean live) {
		StringBuffer where = new StringBuffer(20000);
		if (playerId > 0) {
			List<Integer> aliasIds = SelnolinApplication.getPlayerService().getAliases(playerId);
			if (aliasIds.isEmpty()) {
				where.append("PLAYER_ID_T =" + playerId + " AND ");
			} else {
				where.append("PLAYER_ID_T IN (" + Joiner.on(',').join(aliasIds) + ") AND ");
			}
		} else { // at 0 = sum all player_ids
			List<Integer> usedPlayerIds = SelnolinApplication.getParametersService().getAllMyPseudosUsed();
			if (!usedPlayerIds.isEmpty()) {
				where.append("PLAYER_ID_T IN (");
				String playerStr = "";
				for (int player : usedPlayerIds) {
					playerStr += player + ",";
				}
				playerStr = playerStr.substring(0, playerStr.length() - 1);
				where.append(playerStr + ") AND ");
			} else {
				where.append("PLAYER_ID_T = -1 AND ");
			}
		}

		setWhereTournaments(node, where, live);
		return where;
	}

	// returns the hud specialties option, or null if not present or overridden by a specialty filter
	public static String getHudSpecialties(Properties filters, int sessionType, StatisticVariables.StatisticMethod method) {
		String hudSpecialties = null;
		if (method != StatisticVariables.StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS
				&& method != StatisticVariables.StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE) {
			if (!filters.containsKey("hud_specialty") && !filters.containsKey("specialties")) {
				final String key = (sessionType == 1) ? "hud_specialties"
						: (sessionType == 2) ? "hud_specialties_cash" : null;
				if (key != null && filters.containsKey(key)) {
					hudSpecialties = filters.getProperty(key);
				}
			}
		}
		return hudSpecialties;
	}

	private String getHudSpecialties(FilterNode node, final int playerId) {
		String hudSpecialties = null;
		if (node.getFilters().containsKey("hud_specialties")
				|| node.getFilters().containsKey("hud_specialties_cash")) {
			boolean hero = playerId == 0 || SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId);
			hudSpecialties = getHudSpecialties(node.getFilters(), node.getModule(),
					hero ? node.getMethodHero() : node.getMethodOpponents());
		}
		return hudSpecialties;
	}

	public void setWhereGames(FilterNode node, StringBuffer where) {
		Properties filters = node.getFilters();
		try {
			if (filters.containsKey("inthemoney")) {
				where.append("AMOUNT_WON >0 AND ");
			}
			if (filters.containsKey("not_inthemoney")) {
				where.append("AMOUNT_WON=0 AND ");
			}
			if (node.getFilterBoolean("bookmark", false)) {
				where.append("BOOKMARK_T=1 AND ");
			}
			if (node.getCategory("categories") > -2) {
				where.append("CATEGORY_T=" + node.getCategory("categories") + " AND ");
			} else if (filters.containsKey("categories")) {
				String categories = filters.getProperty("categories");
				where.append("CATEGORY_T IN ( " + categories + ") AND ");
			}
			if (filters.containsKey("nofpp") && node.getFilterBoolean("nofpp")) {
				where.append("BUYIN >0 AND ");
			}
			if (filters.containsKey("session_name")) {
				String gameName = node.getFilterString("session_name").trim().replace("'", "%");
				if (gameName.startsWith("ID:")) {
					String[] tids = gameName.replace("ID:", "").trim().split(",");
					if (tids.length > 0) {
						where.append("(");
						int k = 0;
						for (String tid : tids) {
							where.append("ID_T=" + Long.valueOf(tid));
							if (k < tids.length - 1) {
								where.append(" OR ");
							}
							k++;
						}
						where.append(") AND ");
					}
				} else {
					where.append("NAME LIKE '%" + gameName + "%' AND ");
				}
			}
			if (filters.containsKey("real_limit_min")) {
				where.append("round(BIGBLIND_T*100) >=" + Math.round(node.getFilterFloat("real_limit_min", 0f) * 100) + " AND ");
			}
			if (filters.containsKey("real_limit_max")) {
				where.append("round(BIGBLIND_T*100) <="+ Math.round(node.getFilterFloat("real_limit_max", 0f) * 100) + " AND ");
			}
			if (filters.containsKey("blinds_min")) {
				where.append("BIGBLIND >=" + filters.getProperty("blinds_min") + " AND ");
			}
			if (filters.containsKey("blinds_max")) {
				where.append("BIGBLIND <=" + filters.getProperty("blinds_max") + " AND ");
			}
			if (filters.containsKey("min_hands")) {
				where.append("NBHANDS >" + filters.getProperty("min_hands") + " AND ");
			}
			if (filters.containsKey("max_hands")) {
				where.append("NBHANDS <=" + filters.getProperty("max_hands") + " AND ");
			}
			if (filters.containsKey("nbseats")) {
				where.append("SEATS IN (" + filters.getProperty("nbseats") + ") AND ");
			}
			if (filters.containsKey("seats_min")) {
				where.append("SEATS >=" + filters.getProperty("seats_min") + " AND ");
			}
			if (filters.containsKey("seats_max")) {
				where.append("SEATS <=" + filters.getProperty("seats_max") + " AND ");
			}
			if (filters.containsKey("day_of_week")) {
				where.append("dayofweek(" + SelnolinApplication.getParametersService().getDayStartColumn("START_DATE_T") + ") IN ("
						+ filters.getProperty("day_of_week") + ") AND ");
			}
			if (filters.containsKey("schedules")) {
				where.append("hour(start_date_T) IN (" + filters.getProperty("schedules")
						+ ") AND ");
			}
			if (filters.containsKey("limit_min") && filters.containsKey("limit_max")) {
				if (filters.getProperty("limit_min").equals(filters.getProperty("limit_max"))) {
					where.append("LIMIT_DETAILS_T =" + filters.getProperty("limit_min") + " AND ");
				} else {
					where.append("LIMIT_DETAILS_T >" + filters.getProperty("limit_min") + " AND ");
					where.append("LIMIT_DETAILS_T <=" + filters.getProperty("limit_max") + " AND ");
				}
			} else {
				if (filters.containsKey("limit_min")) {
					where.append("LIMIT_DETAILS_T >" + filters.getProperty("limit_min") + " AND ");
				}
				if (filters.containsKey("limit_max")) {
					where.append("LIMIT_DETAILS_T <=" + filters.getProperty("limit_max") + " AND ");
				}
			}
			if (filters.containsKey("structures")) {
				where.append("STRUCTURE IN (" + filters.getProperty("structures") + ") AND ");
			}
			if (filters.containsKey("finish_category")) {
				where.append("FINISH_CATEGORY IN (" + filters.getProperty("finish_category") + ") AND ");
			}

			if (filters.containsKey("specialties")) {
				where.append("SPECIAL_TYPE IN (" + filters.getProperty("specialties") + ") AND ");
			}
			if (filters.containsKey("siteIds")) {
				where.append("SITE_ID_T IN (" + filters.getProperty("siteIds") + ") AND ");
			}
			if (filters.containsKey("finish_min")) {
				where.append("FINISH >=" + filters.getProperty("finish_min") + " AND ");
			}
			if (filters.containsKey("finish_max")) {
				where.append("FINISH <=" + filters.getProperty("finish_max") + " AND ");
			}

			if (filters.containsKey("node_finish")) {
				where.append("FINISH_GROUP IN (" + filters.getProperty("node_finish") + ") AND ");
			}
			if (filters.containsKey("node_players")) {
				where.append("PLAYERS_GROUP IN (" + filters.getProperty("node_players") + ") AND ");
			}
			if (filters.containsKey("prizepool_min")) {
				where.append("PRIZEPOOL>=" + filters.getProperty("prizepool_min") + " AND ");
			}
			if (filters.containsKey("prizepool_max")) {
				where.append("PRIZEPOOL<=" + filters.getProperty("prizepool_max") + " AND ");
			}
			if (filters.containsKey("spin_x_min")) {
				where.append("IF(SPECIAL_TYPE IN (12,20,23"
						+ ") AND BUYIN>0 AND PRIZEPOOL>0,ROUND(PRIZEPOOL/BUYIN,2),0)>=" + filters.getProperty("spin_x_min")
						+ " AND ");
			}
			if (filters.containsKey("spin_x_max")) {
				where.append("IF(SPECIAL_TYPE IN (12,20,23"
						+ ") AND BUYIN>0 AND PRIZEPOOL>0,ROUND(PRIZEPOOL/BUYIN,2),0)<=" + filters.getProperty("spin_x_max")
						+ " AND ");
			}
			if (filters.containsKey("last_hand_percentage_manual_min")) {
				where.append(
						"LAST_HAND_PERCENTAGE>=" + filters.getProperty("last_hand_percentage_manual_min") + " AND ");
			}
			if (filters.containsKey("last_hand_percentage_manual_max")) {
				where.append(
						"LAST_HAND_PERCENTAGE<=" + filters.getProperty("last_hand_percentage_manual_max") + " AND ");
			}

			if (node.getModule() == 1) {
				if (filters.containsKey("game_level_start_min")) {
					where.append("COALESCE((SELECT LEVEL_START_G FROM game_levels WHERE ID_G=ID_T AND PLAYER_ID_G=HERO_ID_T AND TID_G=TID),0)>="
							+ filters.getProperty("game_level_start_min") + " AND ");
				}
				if (filters.containsKey("game_level_start_max")) {
					where.append("COALESCE((SELECT LEVEL_START_G FROM game_levels WHERE ID_G=ID_T AND PLAYER_ID_G=HERO_ID_T AND TID_G=TID),0)<="
							+ filters.getProperty("game_level_start_max") + " AND ");
				}
				if (filters.containsKey("game_level_entry_min")) {
					where.append("COALESCE((SELECT LEVEL_ENTRY_G FROM game_levels WHERE ID_G=ID_T AND PLAYER_ID_G=HERO_ID_T AND TID_G=TID),0)>="
							+ filters.getProperty("game_level_entry_min") + " AND ");
				}
				if (filters.containsKey("game_level_entry_max")) {
					where.append("COALESCE((SELECT LEVEL_ENTRY_G FROM game_levels WHERE ID_G=ID_T AND PLAYER_ID_G=HERO_ID_T AND TID_G=TID),0)<="
							+ filters.getProperty("game_level_entry_max") + " AND ");
				}
				if (filters.containsKey("game_level_end_min")) {
					where.append("COALESCE((SELECT LEVEL_END_G FROM game_levels WHERE ID_G=ID_T AND PLAYER_ID_G=HERO_ID_T AND TID_G=TID),0)>="
							+ filters.getProperty("game_level_end_min") + " AND ");
				}
				if (filters.containsKey("game_level_end_max")) {
					where.append("COALESCE((SELECT LEVEL_END_G FROM game_levels WHERE ID_G=ID_T AND PLAYER_ID_G=HERO_ID_T AND TID_G=TID),0)<="
							+ filters.getProperty("game_level_end_max") + " AND ");
				}
				if (filters.containsKey("starting_stacks_money_min")) {
					where.append(
							"round(BB_START_T*BIGBLIND_T)>=" + filters.getProperty("starting_stacks_money_min") + " AND ");
				}
				if (filters.containsKey("starting_stacks_money_max")) {
					where.append(
							"round(BB_START_T*BIGBLIND_T)<=" + filters.getProperty("starting_stacks_money_max") + " AND ");
				}
				if (filters.containsKey("starting_stacks_percentage_min")) {
					where.append("round(BB_START*BIGBLIND)>=" + filters.getProperty("starting_stacks_percentage_min") + "*"
							+ "round(BB_START_T*BIGBLIND_T)" + "/100 AND ");
				}
				if (filters.containsKey("starting_stacks_percentage_max")) {
					where.append("round(BB_START*BIGBLIND)<=" + filters.getProperty("starting_stacks_percentage_max") + "*"
							+ "round(BB_START_T*BIGBLIND_T)" + "/100 AND ");
				}
				if (filters.containsKey("blinds_percentage_min")) {
					where.append("BIGBLIND>=" + filters.getProperty("blinds_percentage_min") + "*" + "round(BB_START_T*BIGBLIND_T)"
							+ "/100 AND ");
				}
				if (filters.containsKey("blinds_percentage_max")) {
					where.append("BIGBLIND<=" + filters.getProperty("blinds_percentage_max") + "*" + "round(BB_START_T*BIGBLIND_T)"
							+ "/100 AND ");
				}
			} else { // cash
				if (filters.containsKey("starting_stacks_money_min")) {
					where.append(
							"BB_START_T*BIGBLIND_T>=" + filters.getProperty("starting_stacks_money_min") + " AND ");
				}
				if (filters.containsKey("starting_stacks_money_max")) {
					where.append(
							"BB_START_T*BIGBLIND_T<=" + filters.getProperty("starting_stacks_money_max") + " AND ");
				}
				if (filters.containsKey("starting_stacks_percentage_min")) {
					where.append("BB_START*BIGBLIND>=" + filters.getProperty("starting_stacks_percentage_min") + "*"
							+ "BB_START_T*BIGBLIND_T" + "/100 AND ");
				}
				if (filters.containsKey("starting_stacks_percentage_max")) {
					where.append("BB_START*BIGBLIND<=" + filters.getProperty("starting_stacks_percentage_max") + "*"
							+ "BB_START_T*BIGBLIND_T" + "/100 AND ");
				}
			}
			if (node.getFilterBoolean("recent_views", false)) {
				where.append("VIEW_DATE_T>0 AND ");
			}
			if (node.isCurrentSession()) {
				where.append("HUD_T=" + SelnolinApplication.getGameRepository().getCurrentGameSessionId() + " AND ");
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	// appends the money, variant, date and session conditions, then the game filters
	private void setWhereTournaments(FilterNode node, StringBuffer where, boolean live) {
		Properties filters = node.getFilters();
		try {
			PokerVariables.Money money = SelnolinApplication.getParametersService().getGlobalMoney();
			if (money == PokerVariables.Money.CASH) {
				where.append("CURRENCY_T >=" + PokerVariables.Currency.EURO + " AND ");
			} else if (money == PokerVariables.Money.FPP) {
				where.append("CURRENCY_T =" + PokerVariables.Currency.FPP + " AND ");
			} else if (money == PokerVariables.Money.PLAYMONEY) {
				where.append("CURRENCY_T <" + PokerVariables.Currency.FPP + " AND ");
			}
			String variants = null;
			if (filters.containsKey("current_variant")) {
				variants = filters.getProperty("current_variant");
			}
			if (!live && variants != null) {
				where.append("GAME_VARIANT IN (" + variants + ") AND ");
			}
			if (filters.containsKey("period")) {
				setPeriod(filters, Integer.parseInt(filters.getProperty("period")));
			}
			
			long endDate = node.getFilterLong("end_date", 0l);
			long startDate = node.getFilterLong("start_date", 0l);

			if (endDate > 0) {
				where.append("START_DATE_T < ? AND ");
			}
			if (startDate > 0) {
				where.append("START_DATE_T > ? AND ");
			}

			if (node.isCurrentSession()) {
				where.append("HUD_T=" + SelnolinApplication.getGameRepository().getCurrentGameSessionId() + " AND ");
			}
			setWhereGames(node, where);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	public String getNameTableHands(FilterNode node, int playerId) {
		String nameTable;

		if (playerId == 0 || SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId)) {
			nameTable = "hands_summaries_V2_H" + node.getModule();
		} else {
			nameTable = "hands_summaries_V2_O" + node.getModule();
		}
		return nameTable;
	}

	public String getNameHandTableVilainHands(FilterNode node, int playerId) {
		String nameTable = "hands_summaries_vilain_" + node.getModule();
		return nameTable;
	}

	public String getNameTableTournaments(FilterNode node, int playerId) {
		String nameTable;
		if (playerId == 0 || SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId)) {
			nameTable = "tournaments_V2_H" + node.getModule();
		} else {
			nameTable = "tournaments_V2_O" + node.getModule();
		}
		return nameTable;
	}

}
