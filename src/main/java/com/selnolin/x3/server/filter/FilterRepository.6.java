package com.selnolin.x3.server.filter;

import com.google.api.client.util.Joiner;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.ButtonPosition;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandZones;
import com.selnolin.x3.server.hand.common.StartingHandGroups;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.statistic.HeroVsOpponent;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FilterRepository implements StatisticVariables, FilterVariables, MysqlVariables {

	public StringBuffer getWhereHandsPlayerId(FilterNode node, int repartitionType, String sort,
			PokerGame game,
			int playerId, boolean nbHandsMax, long startDate, long endDate, boolean live) {

		StringBuffer where = new StringBuffer(20000);

		// ********************************************************************
		// PARTIE COMMUNE MAIN ET PLAYER

		// Joueur
		if (playerId > 0) {
			final List<Integer> aliasIds = SelnolinApplication.getPlayerService().getAliases(playerId);
			if (aliasIds.isEmpty()) {
				where.append("hands.PLAYER_ID =" + playerId + " AND ");
			} else {
				where.append("hands.PLAYER_ID IN (" + Joiner.on(',').join(aliasIds) + ") AND ");
			}
		} else {
			final List<Integer> playerIds = SelnolinApplication.getParametersService().getAllMyPseudosUsed();
			if (!playerIds.isEmpty()) {
				where.append("hands.PLAYER_ID IN (");
				String playerStr = "";
				for (final int player : playerIds) {
					playerStr += (player + ",");
				}
				playerStr = playerStr.substring(0, playerStr.length() - 1);
				where.append(playerStr + ") AND ");
			}
		}

		try {
			final Properties filters = node.getFilters();
			String variants = null;
			if (filters.containsKey("current_variant")) {
				variants = filters.getProperty("current_variant");
			}

			// Variants
			if (!live && variants != null) {
				where.append("VARIANT IN (" + variants + ") AND ");
			}

			// Games
			if (needsGames(node, repartitionType, sort)) {
				setWhereGames(node, where);
			}

			// Specialties
			final String hudSpecialties = getHudSpecialties(node, playerId);
			if (hudSpecialties != null) {
				where.append("SPECIAL_TYPE IN (" + hudSpecialties + ") AND ");
			}

			// Argent: cash, FPP ou play money
			PokerVariables.Money money;
			if (filters.containsKey("current_money")) {
				money = PokerVariables.Money.get(Integer.parseInt(filters.getProperty("current_money")));
			} else {
				money = SelnolinApplication.getParametersService().getGlobalMoney();
			}
			if (money == PokerVariables.Money.CASH) {
				where.append("hands.CURRENCY >=" + PokerVariables.Currency.EURO + " AND ");
			} else if (money == PokerVariables.Money.FPP) {
				where.append("hands.CURRENCY =" + PokerVariables.Currency.FPP + " AND ");
			} else if (money == PokerVariables.Money.PLAYMONEY) {
				where.append("hands.CURRENCY <" + PokerVariables.Currency.FPP + " AND ");
			}

			// Options de filtres
			if ((filters.containsKey("day_of_week"))) {
				where.append("dayofweek(" + SelnolinApplication.getParametersService().getDayStartColumn("START_DATE")
						+ ") IN (" + filters.getProperty("day_of_week") + ") AND ");
			}

			if ((filters.containsKey("schedules"))) {
				where.append("hour(start_date) IN (" + filters.getProperty("schedules") + ") AND ");
			}
			if ((filters.containsKey("limit_min")) && (filters.containsKey("limit_max"))) {
				if (filters.getProperty("limit_min").equals(
						filters.getProperty("limit_max"))) {
					where.append("LIMIT_DETAILS =" + filters.getProperty("limit_min") + " AND ");
				} else {
					where.append("LIMIT_DETAILS >" + filters.getProperty("limit_min") + " AND ");
					where.append("LIMIT_DETAILS <=" + filters.getProperty("limit_max") + " AND ");
				}
			} else {
				if ((filters.containsKey("limit_min"))) {
					where.append("LIMIT_DETAILS >" + filters.getProperty("limit_min") + " AND ");
				}
				if ((filters.containsKey("limit_max"))) {
					where.append("LIMIT_DETAILS <=" + filters.getProperty("limit_max") + " AND ");
				}
			}

			// Main consultées récemment
			if (node.getFilterBoolean("hand_recent_views", false)) {
				where.append("HANDS_VIEWS.VIEW_DATE_H>0 AND ");
			}

			// Plages de dates limites
			if (endDate > 0) {
				where.append("START_DATE < ? AND ");
			}
			if (startDate > 0) {
				where.append("START_DATE > ? AND ");
			}

			// Filtre real BB
			if (filters.containsKey("real_limit_min")) {
				where.append("round(BIGBLIND_T*100) >="
						+ Math.round(node.getFilterFloat("real_limit_min", 0f) * 100) + " AND ");
			}
			if (filters.containsKey("real_limit_max")) {
				where.append("round(BIGBLIND_T*100) <="
						+ Math.round(node.getFilterFloat("real_limit_max", 0f) * 100) + " AND ");
			}

			// Filtre blindes
			if (filters.containsKey("blinds_min")) {
				where.append("BIGBLIND >=" + filters.getProperty("blinds_min") + " AND ");
			}
			if (filters.containsKey("blinds_max")) {
				where.append("BIGBLIND <=" + filters.getProperty("blinds_max") + " AND ");
			}

			// Filtre tranche
			if (filters.containsKey("stacks_min")) {
				where.append("ZONE >=" + filters.getProperty("stacks_min") + " AND ");
			}
			if (filters.containsKey("stacks_max")) {
				where.append("ZONE <=" + filters.getProperty("stacks_max") + " AND ");
			}

			// Filtre stacks (start_bb)
			if (filters.containsKey("stacks_bb_min")) {
				where.append("BB_START >=" + filters.getProperty("stacks_bb_min") + " AND ");
			}
			if (filters.containsKey("stacks_bb_max")) {
				where.append("BB_START <=" + filters.getProperty("stacks_bb_max") + " AND ");
			}

			if (!nbHandsMax) {
				// Filtre stacks (stat_stack_bb)
				if (filters.containsKey("stat_stack_bb_min")) {
					where.append("BB_START >"
							+ DataConfiguration.toSql(Float
									.parseFloat(filters.getProperty("stat_stack_bb_min"))) + " AND ");
				}
				if (filters.containsKey("stat_stack_bb_max")) {
					where.append("BB_START <="
							+ DataConfiguration.toSql(Float.parseFloat(filters
									.getProperty("stat_stack_bb_max"))) + " AND ");
				}
			}

			// Filtre par zone de stack (BB_START)
			if (filters.containsKey("stacks_bb_zone")) {
				where.append(HandZones.getSqlWhere(filters.getProperty("stacks_bb_zone")));
			}

			// Filtre stacks en argent
			if (filters.containsKey("stacks_money_min")) {
				where.append("BB_START*BIGBLIND >=" + filters.getProperty("stacks_money_min") + " AND ");
			}
			if (filters.containsKey("stacks_money_max")) {
				where.append("BB_START*BIGBLIND <=" + filters.getProperty("stacks_money_max") + " AND ");
			}

			// Filtre stacks adversaire
			if (filters.containsKey("vilain_stacks_bb_min")) {
				where.append("vilain_BB_START >=" + filters.getProperty("vilain_stacks_bb_min") + " AND ");
			}
			if (filters.containsKey("vilain_stacks_bb_max")) {
				where.append("vilain_BB_START <=" + filters.getProperty("vilain_stacks_bb_max") + " AND ");
			}

			// Filtre stacks adversaire en argent
			if (filters.containsKey("vilain_stacks_money_min")) {
				where.append("vilain_BB_START*BIGBLIND >="
						+ filters.getProperty("vilain_stacks_money_min") + " AND ");
			}
			if (filters.containsKey("vilain_stacks_money_max")) {
				where.append("vilain_BB_START*BIGBLIND <="
						+ filters.getProperty("vilain_stacks_money_max") + " AND ");
			}

			// Filtre taille du pot en BB
			if (filters.containsKey("pot_min")) {
				where.append("POT_SIZE/BIGBLIND>=" + filters.getProperty("pot_min") + " AND ");
			}
			if (filters.containsKey("pot_max")) {
				where.append("POT_SIZE/BIGBLIND<=" + filters.getProperty("pot_max") + " AND ");
			}

			// Filtre taille du pot en argent
			if (filters.containsKey("pot_money_min")) {
				where.append("POT_SIZE>=" + filters.getProperty("pot_money_min") + " AND ");
			}
			if (filters.containsKey("pot_money_max")) {
				where.append("POT_SIZE<=" + filters.getProperty("pot_money_max") + " AND ");
			}

			// Filtre hands connues (ou inconnues) de l'adversaire
			if (filters.containsKey("vilain_hands_known")) {
				where.append("VILAIN_HOLECARDS_VALUE<>0 AND ");
			} else if (filters.containsKey("vilain_hands_unknown")) {
				where.append("VILAIN_HOLECARDS_VALUE=0 AND ");
			}

			// Catégories de mains adversaire
			if (node.getCategory("vilain_categories") > -2) {
				where.append("CATEGORY_MANUAL=" + node.getCategory("vilain_categories") + " AND ");
			} else if (filters.containsKey("vilain_categories")) {
				final String categories = filters.getProperty("vilain_categories");
				where.append("CATEGORY_MANUAL IN ( " + categories + ") AND ");
			}

			// Nom adversaire
			if (filters.containsKey("vilain_name")) {
				final String playerName = filters.getProperty("vilain_name").trim().replace("'", "%");
				where.append("PSEUDO LIKE '%" + playerName + "%' AND ");
			}

			// Joueurs avec marqueur
			if (filters.containsKey("vilain_player_bookmark")) {
				where.append("BOOKMARK_P=1 AND ");
			}

			// Joueurs consultés récemment
			if (node.getFilterBoolean("vilain_player_recent_views", false)) {
				where.append("VIEW_DATE_P>0 AND ");
			}

			// Player spécialties
			if (filters.containsKey("specialties")) {
				where.append("SPECIAL_TYPE IN ("
						+ filters.getProperty("specialties")
						+ ") AND PLAYER_ID_T=PLAYER_ID AND ");
			}

			// Sites sélectionnés
			if (filters.containsKey("siteIds")) {
				where.append("hands.SITE_ID IN (" + filters.getProperty("siteIds") + ") AND ");
			}

			// Filtre multiway/hu
			if (filters.containsKey("nbplayers_min")) {
				where.append("NBPLAYERS >=" + filters.getProperty("nbplayers_min") + " AND ");
			}
			if (filters.containsKey("nbplayers_max")) {
				where.append("NBPLAYERS <=" + filters.getProperty("nbplayers_max") + " AND ");
			}

			// Filtre multiway/hu flop (hand_infos)
			if (filters.containsKey("nbplayers_flop_min")) {
				where.append("hand_infos.NB_PLAYERS_FLOP >="
						+ filters.getProperty("nbplayers_flop_min") + " AND ");
			}
			if (filters.containsKey("nbplayers_flop_max")) {
				where.append("hand_infos.NB_PLAYERS_FLOP <="
						+ filters.getProperty("nbplayers_flop_max") + " AND ");
			}

			// Filtre showdown HU
			if (filters.containsKey("hand_showdown_hu")) {
				where.append("hands.SHOWDOWN=1 AND hand_infos.NB_PLAYERS_SD=2 AND ");
			}

			// Filtre showdown multiway
			if (filters.containsKey("hand_showdown_multiway")) {
				where.append("hands.SHOWDOWN=1 AND hand_infos.NB_PLAYERS_SD>=3 AND ");
			}

			// Plage de levels (level_l)
			if (filters.containsKey("level_min")) {
				where.append("COALESCE(hand_levels.LEVEL_L,0) >="
						+ filters.getProperty("level_min") + " AND ");
			}
			if (filters.containsKey("level_max")) {
				where.append("COALESCE(hand_levels.LEVEL_L,0) <="
						+ filters.getProperty("level_max") + " AND ");
			}

			// Groupes de joueurs
			if (filters.containsKey("node_players")) {
				where.append("PLAYERS_GROUP IN (" + filters.getProperty("node_players") + ") AND ");
			}

			// Percentages
			if (filters.containsKey("percent_manual_min")) {
				where.append("ROUND(PERCENTAGE) >=" + filters.getProperty("percent_manual_min")
						+ " AND ");
			}
			if (filters.containsKey("percent_manual_max")) {
				where.append("ROUND(PERCENTAGE) <=" + filters.getProperty("percent_manual_max")
						+ " AND ");
			}

			// Filtre hero vs player statistic
			// ********************************************************************
			if (filters.containsKey("hero_vs_player")) {
				where.append(HeroVsOpponent.getSqlHands(node.getModule(),
						Integer.parseInt(filters.getProperty("hero_vs_player")), "hands.HAND_ID"));
			}

			// Filtre vs_most_hands
			// ********************************************************************
			else if (game != null
					&& node.getMethodHero()
							== StatisticVariables.StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VS_MOST_HANDS
					&& (playerId == 0 || SelnolinApplication.getParametersService().getAllMyPseudos()
							.contains(playerId))) {

				final int vsPlayer = HeroVsOpponent.getMostHandsOpponent(game);
				if (vsPlayer > 0) {
					where.append(HeroVsOpponent.getSqlHands(node.getModule(), vsPlayer, "hands.HAND_ID"));
				}
			}

			// ********************************************************************
			// PARTIE MAIN UNIQUEMENT
			// ********************************************************************
			if (!nbHandsMax) {

				// Main marquée
				if (node.getFilterBoolean("hand_bookmark", false)) {
					where.append("BOOKMARK=1 AND ");
				}

				// All in
				if (node.getFilterBoolean("hand_allin", false)) {
					where.append("EXISTS (SELECT 1 FROM hand_allins "
							+ "WHERE HAND_ID_A=hands.HAND_ID AND HAND_NUM_A=hands.HAND_NUM) AND ");
				}

				// Hors play forcé
				if (node.getFilterBoolean("hand_no_forced_play", false)) {
					where.append("NOT (" + getWhereForcedPlay("") + ") AND ");
				}

				// Flop In position
				if (filters.containsKey("hand_flop_ip")) {
					where.append("EXISTS (SELECT 1 FROM hand_positions "
							+ "WHERE HAND_ID_P=hands.HAND_ID AND SEAT_P=hands.SEAT AND HAND_NUM_P=hands.HAND_NUM AND "
							+ "FLOP_IP=1) AND ");
				}

				// Flop Out of position
				if (filters.containsKey("hand_flop_oop")) {
					where.append("EXISTS (SELECT 1 FROM hand_positions "
							+ "WHERE HAND_ID_P=hands.HAND_ID AND SEAT_P=hands.SEAT AND HAND_NUM_P=hands.HAND_NUM AND "
							+ "FLOP_IP=0) AND ");
				}

				// Catégories de mains
				if (node.getCategory("hand_categories") > -2) {
					where.append("CATEGORY=" + node.getCategory("hand_categories") + " AND ");
				} else if (filters.containsKey("hand_categories")) {
					final String categories = filters.getProperty("hand_categories");
					where.append("CATEGORY IN ( " + categories + ") AND ");
				}

				// preflop_cards
				// ********************************************************************

				boolean holdemFilters = false;
				StringBuffer holdemWhere = new StringBuffer();

				// Groups holdem
				if (filters.containsKey("preflop_cards_group")) {
					holdemFilters = true;
					holdemWhere.append(StartingHandGroups.getSqlGroup() + " IN ("
							+ filters.getProperty("preflop_cards_group") + ") AND ");
				}

				// HandValue holdem
				if (filters.containsKey("preflop_cards_single")) {
					holdemFilters = true;
					holdemWhere.append("HOLECARDS_VALUE IN ("
							+ filters.getProperty("preflop_cards_single") + ") AND ");
				}

				// Holdem flop_combinations
				if (filters.containsKey("flop_combinations")) {
					holdemFilters = true;
					holdemWhere.append("HAND_RANK_F IN (" + filters.getProperty("flop_combinations")
							+ ") AND ");
				}

				// Holdem turn_combinations
				if (filters.containsKey("turn_combinations")) {
					holdemFilters = true;
					holdemWhere.append("HAND_RANK_T IN (" + filters.getProperty("turn_combinations")
							+ ") AND ");
				}

				// Holdem final_combinations
				if (filters.containsKey("final_combinations")) {
					holdemFilters = true;
					holdemWhere.append("HAND_RANK_FINAL IN ("
							+ filters.getProperty("final_combinations") + ") AND ");
				}

				// Handvalue adversaire
				if (filters.containsKey("vilain_preflop_cards_single")) {
					holdemFilters = true;
					holdemWhere.append("VILAIN_HOLECARDS_VALUE IN ("
							+ filters.getProperty("vilain_preflop_cards_single") + ") AND ");
				}

				// flop_combinations  adversaire
				if (filters.containsKey("vilain_flop_combinations")) {
					holdemFilters = true;
					holdemWhere.append("VILAIN_HAND_RANK_F IN ("
							+ filters.getProperty("vilain_flop_combinations") + ") AND ");
				}

				// turn_combinations  adversaire
				if (filters.containsKey("vilain_turn_combinations")) {
					holdemFilters = true;
					holdemWhere.append("VILAIN_HAND_RANK_T IN ("
							+ filters.getProperty("vilain_turn_combinations") + ") AND ");
				}

				// final_combinations  adversaire
				if (filters.containsKey("vilain_final_combinations")) {
					holdemFilters = true;
					holdemWhere.append("VILAIN_HAND_RANK_FINAL IN ("
							+ filters.getProperty("vilain_final_combinations") + ") AND ");
				}

				// Omaha preflop_cards
				// ********************************************************************
				boolean omahaFilters = false;
				StringBuffer omahaWhere = new StringBuffer();
				if (filters.containsKey("preflop_cards_single_o")) {
					omahaFilters = true;
					omahaWhere.append("GROUP_HOLECARDS IN ("
							+ filters.getProperty("preflop_cards_single_o") + ") AND ");
				}

				// Omaha final_combinations
				if (filters.containsKey("final_combinations_o")) {
					omahaFilters = true;
					omahaWhere.append("HAND_RANK_FINAL IN ("
							+ filters.getProperty("final_combinations_o") + ") AND ");
				}

				// Omaha flop_combinations
				if (filters.containsKey("flop_combinations_o")) {
					omahaFilters = true;
					omahaWhere.append("HAND_RANK_F IN (" + filters.getProperty("flop_combinations_o")
							+ ") AND ");
				}

				// Omaha turn_combinations
				if (filters.containsKey("turn_combinations_o")) {
					omahaFilters = true;
					omahaWhere.append("HAND_RANK_T IN (" + filters.getProperty("turn_combinations_o")
							+ ") AND ");
				}

				// Omaha Group adversaire
				if (filters.containsKey("vilain_preflop_cards_single_o")) {
					omahaFilters = true;
					omahaWhere.append("VILAIN_GROUP_HOLECARDS IN ("
							+ filters.getProperty("vilain_preflop_cards_single_o") + ") AND ");
				}

				// Omaha final_combinations adversaire
				if (filters.containsKey("vilain_final_combinations_o")) {
					omahaFilters = true;
					omahaWhere.append("VILAIN_HAND_RANK_FINAL IN ("
							+ filters.getProperty("vilain_final_combinations_o") + ") AND ");
				}

				// Omaha flop_combinations adversaire
				if (filters.containsKey("vilain_flop_combinations_o")) {
					omahaFilters = true;
					omahaWhere.append("VILAIN_HAND_RANK_F IN ("
							+ filters.getProperty("vilain_flop_combinations_o") + ") AND ");
				}

				// Omaha turn_combinations adversaire
				if (filters.containsKey("vilain_turn_combinations_o")) {
					omahaFilters = true;
					omahaWhere.append("VILAIN_HAND_RANK_T IN ("
							+ filters.getProperty("vilain_turn_combinations_o") + ") AND ");
				}

				if (holdemFilters && omahaFilters) {
					where.append(" ((VARIANT<4 ");
					if (holdemWhere.toString().endsWith(" AND ")) {
						where.append(" AND ");
						holdemWhere = holdemWhere.delete(holdemWhere.length() - 4,
								holdemWhere.length() - 1);
					}
					where.append(holdemWhere + ")");
					where.append(" OR ");
					where.append("(VARIANT>3 ");
					if (omahaWhere.toString().endsWith(" AND ")) {
						where.append(" AND ");
						omahaWhere = omahaWhere.delete(omahaWhere.length() - 4,
								omahaWhere.length() - 1);
					}
					where.append(omahaWhere);
					where.append(")) AND ");
				} else if (holdemFilters) {
					if (holdemWhere.toString().endsWith(" AND ")) {
						holdemWhere = holdemWhere.delete(holdemWhere.length() - 4,
								holdemWhere.length() - 1);
					}
					where.append("(VARIANT>3 OR (" + holdemWhere + ")) AND ");
				} else if (omahaFilters) {
					if (omahaWhere.toString().endsWith(" AND ")) {
						omahaWhere = omahaWhere.delete(omahaWhere.length() - 4,
								omahaWhere.length() - 1);
					}
					where.append("(VARIANT<4 OR (" + omahaWhere + ")) AND ");
				}

				// Positions
				if (filters.containsKey("positions")) {
					where.append(ButtonPosition.sql("hands.") + " IN ("
							+ filters.getProperty("positions") + ") AND ");
				}

				// Positions adversaire
				if (filters.containsKey("vilain_positions")) {
					where.append(ButtonPosition.sql("vilain_POSITION",
							"hands.NBPLAYERS", "hands.HAND_ID", "hands.HAND_NUM") + " IN ("
							+ filters.getProperty("vilain_positions") + ") AND ");
				}

				// Filtre zones min
				if (filters.containsKey("stacks_min")) {
					where.append("ZONE >=" + filters.getProperty("stacks_min") + " AND ");
				}

				// Filtre zones max
				if (filters.containsKey("stacks_max")) {
					where.append("ZONE <=" + filters.getProperty("stacks_max") + " AND ");
				}

				// Filtre zones argent min
				if (filters.containsKey("stacks_money_min")) {
					where.append("BB_START*BIGBLIND >="
							+ filters.getProperty("stacks_money_min") + " AND ");
				}

				// Filtre zones argent max
				if (filters.containsKey("stacks_money_max")) {
					where.append("BB_START*BIGBLIND <="
							+ filters.getProperty("stacks_money_max") + " AND ");
				}

				// Filtre taille du pot en BB
				if (filters.containsKey("pot_min")) {
					where.append("POT_SIZE/BIGBLIND>=" + filters.getProperty("pot_min") + " AND ");
				}
				if (filters.containsKey("pot_max")) {
					where.append("POT_SIZE/BIGBLIND<=" + filters.getProperty("pot_max") + " AND ");
				}

				// Filtre taille du pot en argent
				if (filters.containsKey("pot_money_min")) {
					where.append("POT_SIZE>=" + filters.getProperty("pot_money_min") + " AND ");
				}
				if (filters.containsKey("pot_money_max")) {
					where.append("POT_SIZE<=" + filters.getProperty("pot_money_max") + " AND ");
				}

				// Couvre l'adversaire
				if (filters.containsKey("stacks_cover_vilain")) {
					where.append("BB_START>=VILAIN_BB_START AND ");
				}

				// Ne couvre pas l'adversaire
				if (filters.containsKey("stacks_not_cover_vilain")) {
					where.append("BB_START<=VILAIN_BB_START AND ");
				}

				// Filtre invest group hero
				if (filters.containsKey("invest_group")) {
					where.append("INVEST_CATEGORY IN ("
							+ filters.getProperty("invest_group") + ") AND ");
				}

				// Filtre invest group vilain
				if (filters.containsKey("vilain_invest_group")) {
					where.append("VILAIN_INVEST_CATEGORY IN ("
							+ filters.getProperty("vilain_invest_group") + ") AND ");
				}

				// Filtre result group hero
				if (filters.containsKey("result_group")) {
					where.append("RESULT IN (" + filters.getProperty("result_group") + ") AND ");
				}

				// Filtre result group vilain
				if (filters.containsKey("vilain_result_group")) {
					where.append("VILAIN_RESULT IN ("
							+ filters.getProperty("vilain_result_group") + ") AND ");
				}

				// Bonus manual
				if (filters.containsKey("bonus_manual_min")) {
					where.append("COALESCE(BONUS, 0) >=" + filters.getProperty("bonus_manual_min")
							+ " AND ");
				}
				if (filters.containsKey("bonus_manual_max")) {
					where.append("COALESCE(BONUS, 0) <=" + filters.getProperty("bonus_manual_max")
							+ " AND ");
				}

				// Filtres sur statistiques
				// ********************************************************
				List<Statistic> statsToFilter = new ArrayList<Statistic>();
				if (filters.containsKey("statistic")) {
					statsToFilter.add(Statistic.get(Integer.parseInt(filters.getProperty("statistic"))));
				}
				if (filters.containsKey("statistic_secundary")) {
					statsToFilter.add(Statistic.get(Integer.parseInt(filters.getProperty("statistic_secundary"))));
				}
				if (filters.containsKey("statistic2")) {
					statsToFilter.add(Statistic.get(Integer.parseInt(filters.getProperty("statistic2"))));
				}
				if (filters.containsKey("statistic3")) {
					statsToFilter.add(Statistic.get(Integer.parseInt(filters.getProperty("statistic3"))));
				}
				if (filters.containsKey("statistic4")) {
					statsToFilter.add(Statistic.get(Integer.parseInt(filters.getProperty("statistic4"))));
				}
				if (filters.containsKey("statistic5")) {
					statsToFilter.add(Statistic.get(Integer.parseInt(filters.getProperty("statistic5"))));
				}
				Statistic notDone = null;
				if (Boolean.parseBoolean(filters.getProperty("statistic_not_done"))
						&& filters.containsKey("statistic")) {
					notDone = Statistic.get(Integer.parseInt(filters
							.getProperty("statistic")));
				}
				for (final Statistic statistic : statsToFilter) {

					final StatisticType statisticType = statistic.getStatisticType();
					if (statistic == StatisticVariables.Statistic.empty_flop) {
						where.append("ACTION_FLOP_1=-1 AND ACTION_FLOP_2=-1 AND ");
						continue;
					}
					if (statistic == StatisticVariables.Statistic.empty_turn) {
						where.append("ACTION_TURN_1=-1 AND ACTION_TURN_2=-1 AND ");
						continue;
					}
					if (statistic == StatisticVariables.Statistic.empty_river) {
						where.append("ACTION_RIVER_1=-1 AND ACTION_RIVER_2=-1 AND ");
						continue;
					}

					if ((statisticType == StatisticVariables.StatisticType.PREFLOP_1)
							|| (statisticType == StatisticVariables.StatisticType.PREFLOP_2)) {

						// Statistique action
						where.append(getWhereDone(statistic, notDone, getWhereActionPreflop(statistic, false)));

						// Montants preflop
						final StatisticDetailType typeAmount = statistic.getAmountDetailType();
						if (typeAmount == StatisticVariables.StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_1) {
							if (filters.containsKey("amounts_min")) {
								where.append("AMOUNT_PREFLOP_1 >=" + filters.getProperty("amounts_min") + " AND ");
							}
							if (filters.containsKey("amounts_max")) {
								where.append("AMOUNT_PREFLOP_1 <=" + filters.getProperty("amounts_max") + " AND ");
							}
						} else if (typeAmount == StatisticVariables.StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_2) {
							if (filters.containsKey("amounts_min")) {
								where.append("AMOUNT_PREFLOP_2 >=" + filters.getProperty("amounts_min") + " AND ");
							}
							if (filters.containsKey("amounts_max")) {
								where.append("AMOUNT_PREFLOP_2 <=" + filters.getProperty("amounts_max") + " AND ");
							}
						} else if (typeAmount == StatisticVariables.StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_3) {
							if (filters.containsKey("amounts_min")) {
								where.append("AMOUNT_PREFLOP_3 >=" + filters.getProperty("amounts_min") + " AND ");
							}
							if (filters.containsKey("amounts_max")) {
								where.append("AMOUNT_PREFLOP_3 <=" + filters.getProperty("amounts_max") + " AND ");
							}
						}

						// Montants adversaires preflop
						final StatisticDetailType typeAmountOpponent = statistic.getOpponentAmountDetailType();
						if (typeAmountOpponent == StatisticVariables.StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1) {
							if (filters.containsKey("amounts_opponents_min")) {
								where.append("AMOUNT_PREFLOP_1 >="
										+ filters.getProperty("amounts_opponents_min")
										+ " AND ");
							}
							if (filters.containsKey("amounts_opponents_max")) {
								where.append("AMOUNT_PREFLOP_1 <="
										+ filters.getProperty("amounts_opponents_max")
										+ " AND ");
							}
						} else if (typeAmountOpponent == StatisticVariables.StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2) {
							if (filters.containsKey("amounts_opponents_min")) {
								where.append("AMOUNT_PREFLOP_2 >="
										+ filters.getProperty("amounts_opponents_min")
										+ " AND ");
							}
							if (filters.containsKey("amounts_opponents_max")) {
								where.append("AMOUNT_PREFLOP_2 <="
										+ filters.getProperty("amounts_opponents_max")
										+ " AND ");
							}
						} else if (typeAmountOpponent == StatisticVariables.StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_3) {
							if (filters.containsKey("amounts_opponents_min")) {
								where.append("AMOUNT_PREFLOP_3 >="
										+ filters.getProperty("amounts_opponents_min")
										+ " AND ");
							}
							if (filters.containsKey("amounts_opponents_max")) {
								where.append("AMOUNT_PREFLOP_3 <="
										+ filters.getProperty("amounts_opponents_max")
										+ " AND ");
							}
						}

					} else if ((statisticType == StatisticVariables.StatisticType.FLOP_1)
							|| (statisticType == StatisticVariables.StatisticType.FLOP_2)) {

						// Statistique action
						where.append(getWhereDone(statistic, notDone, getWhereActionFlop(statistic, false)));

						// Montants flop
						final StatisticDetailType typeAmount = statistic.getAmountDetailType();
						if (typeAmount == StatisticVariables.StatisticDetailType.STATS_BY_AMOUNT_FLOP_1) {
							if (filters.containsKey("amounts_min")) {
								where.append("AMOUNT_FLOP_1 >=" + filters.getProperty("amounts_min") + " AND ");
							}
							if (filters.containsKey("amounts_max")) {
								where.append("AMOUNT_FLOP_1 <=" + filters.getProperty("amounts_max") + " AND ");
							}
						} else if (typeAmount == StatisticVariables.StatisticDetailType.STATS_BY_AMOUNT_FLOP_2) {
							if (filters.containsKey("amounts_min")) {
								where.append("AMOUNT_FLOP_2 >=" + filters.getProperty("amounts_min") + " AND ");
							}
							if (filters.containsKey("amounts_max")) {
								where.append("AMOUNT_FLOP_2 <=" + filters.getProperty("amounts_max") + " AND ");
							}
						} else if (typeAmount == StatisticVariables.StatisticDetailType.STATS_BY_AMOUNT_FLOP_3) {
							if (filters.containsKey("amounts_min")) {
								where.append("AMOUNT_FLOP_3 >=" + filters.getProperty("amounts_min") + " AND ");
							}
							if (filters.containsKey("amounts_max")) {
								where.append("AMOUNT_FLOP_3 <=" + filters.getProperty("amounts_max") + " AND ");
							}
						}

						// Montants adversaires flop
						final StatisticDetailType typeAmountOpponent = statistic.getOpponentAmountDetailType();
						if (typeAmountOpponent == StatisticVariables.StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1) {
							if (filters.containsKey("amounts_opponents_min")) {
								where.append("AMOUNT_FLOP_1 >="
										+ filters.getProperty("amounts_opponents_min")
										+ " AND ");
							}
							if (filters.containsKey("amounts_opponents_max")) {
								where.append("AMOUNT_FLOP_1 <="
										+ filters.getProperty("amounts_opponents_max")
										+ " AND ");
							}
						} else if (typeAmountOpponent == StatisticVariables.StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_2) {
							if (filters.containsKey("amounts_opponents_min")) {
								where.append("AMOUNT_FLOP_2 >="
										+ filters.getProperty("amounts_opponents_min")
										+ " AND ");
							}
							if (filters.containsKey("amounts_opponents_max")) {
								where.append("AMOUNT_FLOP_2 <="
										+ filters.getProperty("amounts_opponents_max")
										+ " AND ");
							}
						} else if (typeAmountOpponent == StatisticVariables.StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_3) {
							if (filters.containsKey("amounts_opponents_min")) {
								where.append("AMOUNT_FLOP_3 >="
										+ filters.getProperty("amounts_opponents_min")
										+ " AND ");
							}
							if (filters.containsKey("amounts_opponents_max")) {
								where.append("AMOUNT_FLOP_3 <="
										+ filters.getProperty("amounts_opponents_max")
										+ " AND ");
							}
						}
					} else if ((statisticType == StatisticVariables.StatisticType.TURN_1)
							|| (statisticType == StatisticVariables.StatisticType.TURN_2)) {

						// Statistique action
						where.append(getWhereDone(statistic, notDone, getWhereActionTurn(statistic, false)));

						// Montants turn
						final StatisticDetailType typeAmount = statistic.getAmountDetailType();
						if (typeAmount == StatisticVariables.StatisticDetailType.STATS_BY_AMOUNT_TURN_1) {
							if (filters.containsKey("amounts_min")) {
								where.append("AMOUNT_TURN_1 >=" + filters.getProperty("amounts_min") + " AND ");
							}
							if (filters.containsKey("amounts_max")) {
								where.append("AMOUNT_TURN_1 <=" + filters.getProperty("amounts_max") + " AND ");
							}
						} else if (typeAmount == StatisticVariables.StatisticDetailType.STATS_BY_AMOUNT_TURN_2) {
							if (filters.containsKey("amounts_min")) {
								where.append("AMOUNT_TURN_2 >=" + filters.getProperty("amounts_min") + " AND ");
							}
							if (filters.containsKey("amounts_max")) {
								where.append("AMOUNT_TURN_2 <=" + filters.getProperty("amounts_max") + " AND ");
							}
						} else if (typeAmount == StatisticVariables.StatisticDetailType.STATS_BY_AMOUNT_TURN_3) {
							if (filters.containsKey("amounts_min")) {
								where.append("AMOUNT_TURN_3 >=" + filters.getProperty("amounts_min") + " AND ");
							}
							if (filters.containsKey("amounts_max")) {
								where.append("AMOUNT_TURN_3 <=" + filters.getProperty("amounts_max") + " AND ");
							}
						}

						// Montants adversaires turn
						final StatisticDetailType typeAmountOpponent = statistic.getOpponentAmountDetailType();
						if (typeAmountOpponent == StatisticVariables.StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1) {
							if (filters.containsKey("amounts_opponents_min")) {
								where.append("AMOUNT_TURN_1 >="
										+ filters.getProperty("amounts_opponents_min")
										+ " AND ");
							}
							if (filters.containsKey("amounts_opponents_max")) {
								where.append("AMOUNT_TURN_1 <="
										+ filters.getProperty("amounts_opponents_max")
										+ " AND ");
							}
						} else if (typeAmountOpponent == StatisticVariables.StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_2) {
							if (filters.containsKey("amounts_opponents_min")) {
								where.append("AMOUNT_TURN_2 >="
										+ filters.getProperty("amounts_opponents_min")
										+ " AND ");
							}
							if (filters.containsKey("amounts_opponents_max")) {
								where.append("AMOUNT_TURN_2 <="
										+ filters.getProperty("amounts_opponents_max")
										+ " AND ");
							}
						} else if (typeAmountOpponent == StatisticVariables.StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_3) {
							if (filters.containsKey("amounts_opponents_min")) {
								where.append("AMOUNT_TURN_3 >="
										+ filters.getProperty("amounts_opponents_min")
										+ " AND ");
							}
							if (filters.containsKey("amounts_opponents_max")) {
								where.append("AMOUNT_TURN_3 <="
										+ filters.getProperty("amounts_opponents_max")
										+ " AND ");
							}
						}
					} else if ((statisticType == StatisticVariables.StatisticType.RIVER_1)
							|| (statisticType == StatisticVariables.StatisticType.RIVER_2)) {

						// Statistique action
						where.append(getWhereDone(statistic, notDone, getWhereActionRiver(statistic, false)));

						// Montants River
						final StatisticDetailType typeAmount = statistic.getAmountDetailType();
						if (typeAmount == StatisticVariables.StatisticDetailType.STATS_BY_AMOUNT_RIVER_1) {
							if (filters.containsKey("amounts_min")) {
								where.append("AMOUNT_RIVER_1 >=" + filters.getProperty("amounts_min") + " AND ");
							}
							if (filters.containsKey("amounts_max")) {
								where.append("AMOUNT_RIVER_1 <=" + filters.getProperty("amounts_max") + " AND ");
							}
						} else if (typeAmount == StatisticVariables.StatisticDetailType.STATS_BY_AMOUNT_RIVER_2) {
							if (filters.containsKey("amounts_min")) {
								where.append("AMOUNT_RIVER_2 >=" + filters.getProperty("amounts_min") + " AND ");
							}
							if (filters.containsKey("amounts_max")) {
								where.append("AMOUNT_RIVER_2 <=" + filters.getProperty("amounts_max") + " AND ");
							}
						} else if (typeAmount == StatisticVariables.StatisticDetailType.STATS_BY_AMOUNT_RIVER_3) {
							if (filters.containsKey("amounts_min")) {
								where.append("AMOUNT_RIVER_3 >=" + filters.getProperty("amounts_min") + " AND ");
							}
							if (filters.containsKey("amounts_max")) {
								where.append("AMOUNT_RIVER_3 <=" + filters.getProperty("amounts_max") + " AND ");
							}
						}

						// Montants adversaires river
						final StatisticDetailType typeAmountOpponent = statistic.getOpponentAmountDetailType();
						if (typeAmountOpponent == StatisticVariables.StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1) {
							if (filters.containsKey("amounts_opponents_min")) {
								where.append("AMOUNT_RIVER_1 >="
										+ filters.getProperty("amounts_opponents_min")
										+ " AND ");
							}
							if (filters.containsKey("amounts_opponents_max")) {
								where.append("AMOUNT_RIVER_1 <="
										+ filters.getProperty("amounts_opponents_max")
										+ " AND ");
							}
						} else if (typeAmountOpponent == StatisticVariables.StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_2) {
							if (filters.containsKey("amounts_opponents_min")) {
								where.append("AMOUNT_RIVER_2 >="
										+ filters.getProperty("amounts_opponents_min")
										+ " AND ");
							}
							if (filters.containsKey("amounts_opponents_max")) {
								where.append("AMOUNT_RIVER_2 <="
										+ filters.getProperty("amounts_opponents_max")
										+ " AND ");
							}
						} else if (typeAmountOpponent == StatisticVariables.StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_3) {
							if (filters.containsKey("amounts_opponents_min")) {
								where.append("AMOUNT_RIVER_3 >="
										+ filters.getProperty("amounts_opponents_min")
										+ " AND ");
							}
							if (filters.containsKey("amounts_opponents_max")) {
								where.append("AMOUNT_RIVER_3 <="
										+ filters.getProperty("amounts_opponents_max")
										+ " AND ");
							}
						}
					} else {

						// Statistique globale (postflop)
						where.append(getWhereActionPostflopGlobal(statistic, false));
					}
				}

				// ********************************************************
				// Filtres sur statistiques de l'adversaire
				// ********************************************************
				statsToFilter.clear();
				if (filters.containsKey("vilain_statistic")) {
					statsToFilter.add(Statistic.get(Integer.parseInt(filters.getProperty("vilain_statistic"))));
				}
				if (filters.containsKey("vilain_statistic2")) {
					statsToFilter.add(Statistic.get(Integer.parseInt(filters.getProperty("vilain_statistic2"))));
				}
				if (filters.containsKey("vilain_statistic3")) {
					statsToFilter.add(Statistic.get(Integer.parseInt(filters.getProperty("vilain_statistic3"))));
				}
				if (filters.containsKey("vilain_statistic4")) {
					statsToFilter.add(Statistic.get(Integer.parseInt(filters.getProperty("vilain_statistic4"))));
				}
				if (filters.containsKey("vilain_statistic5")) {
					statsToFilter.add(Statistic.get(Integer.parseInt(filters.getProperty("vilain_statistic5"))));
				}

				for (final Statistic statistic : statsToFilter) {

					// Vérification vilain
					final StatisticType statisticType = statistic.getStatisticType();

					if ((statisticType == StatisticVariables.StatisticType.PREFLOP_1)
							|| (statisticType == StatisticVariables.StatisticType.PREFLOP_2)) {
						where.append(getWhereActionPreflop(statistic, true));
					} else if ((statisticType == StatisticVariables.StatisticType.FLOP_1)
							|| (statisticType == StatisticVariables.StatisticType.FLOP_2)) {
						where.append(getWhereActionFlop(statistic, true));
					} else if ((statisticType == StatisticVariables.StatisticType.TURN_1)
							|| (statisticType == StatisticVariables.StatisticType.TURN_2)) {
						where.append(getWhereActionTurn(statistic, true));
					} else if ((statisticType == StatisticVariables.StatisticType.RIVER_1)
							|| (statisticType == StatisticVariables.StatisticType.RIVER_2)) {
						where.append(getWhereActionRiver(statistic, true));
					} else {

						// Statistique globale (postflop)
						where.append(getWhereActionPostflopGlobal(statistic, true));
					}
				}
			}

			// S'il y avait un dernier and, il est supprimé
			if (where.toString().endsWith(" AND ")) {
				where = where.delete(where.length() - 4, where.length() - 1);
			}

		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}

		return where;
	}

}
