package com.selnolin.x3.server.filter;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.ButtonPosition;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticPercentage;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.apache.commons.dbutils.DbUtils;

/**
 * Loads and exports saved navigation entries and filters, and builds the SQL filters and counts
 * used for statistic percentages.
 */
public class FilterRepository implements StatisticVariables, FilterVariables, MysqlVariables {

	/**
	 * Returns the saved navigation entries ordered by module and name. A failure part way returns
	 * the entries read so far.
	 */
	public List<GlobalNavigationNode> getSimpleSignets() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		List<GlobalNavigationNode> globalNodes = new ArrayList<GlobalNavigationNode>();

		try {
			conn = SelnolinApplication.getDataRepository().getConnection("getGlobalBookmarks");
			pstmt = conn.prepareStatement("SELECT * FROM NAVIGATION ORDER BY MODULE ASC,NAME ASC");
			res = pstmt.executeQuery();

			while (res.next()) {
				GlobalNavigationNode globalNode = new GlobalNavigationNode();
				globalNode.setId(res.getInt("ID"));
				globalNode.setName(res.getString("NAME"));
				globalNode.setTab(res.getInt("TAB"));
				globalNode.setModule(res.getInt("MODULE"));
				globalNode.setSubModule(res.getInt("SUBMODULE"));
				globalNode.setMoney(res.getInt("MONEY"));

				try {
					FilterNode filterNode = null;
					int filterId = res.getInt("FILTER_ID");
					// Only ids above 0 refer to a stored filter. Other ids get an empty node that
					// keeps the id.
					if (filterId > 0) {
						filterNode = getFilterNode(filterId);
					} else {
						filterNode = new FilterNode();
						filterNode.setId(filterId);
					}

					if (filterNode != null) {
						globalNode.setFilterNode(filterNode);
						globalNodes.add(globalNode);
					} else {
						deleteGlobalNavigationNode(globalNode);
					}
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
					deleteGlobalNavigationNode(globalNode);
				}
				globalNode.setSortName(res.getString("SORT"));
				globalNode.setSortDirection(res.getString("DIRECTION"));
				globalNode.setGroupBy(res.getInt("GROUPBY"));
				globalNode.setOptions(res.getString("OPTIONS"));
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);

		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}

		return globalNodes;
	}

	/**
	 * Output values formatted in StringBuffer
	 *    1>session_type, tournament_id, buyin, rake, gain, bounty, rebuy, players, place, nbrebuys, sid, currency, specialType, structure
	 *    2->name
	 *    3-->pseudo
	 *    ...
	 *    1>
	 */
	public void exportSignets(StringBuffer strOutput) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;

		try {
			strOutput.append("--- MODIFS USERS ---" + System.getProperty("line.separator"));

			conn = SelnolinApplication.getDataRepository().getConnection("exportSignets");
			pstmt = conn.prepareStatement("SELECT * FROM MODIFS_USER");
			res = pstmt.executeQuery();

			while (res.next()) {
				strOutput.append("1>" + res.getInt("SESSION_TYPE") + "," + res.getLong("TOURNAMENT_ID") + ","
						+ res.getFloat("BUYIN") + ","
						+ res.getFloat("RAKE") + ","
						+ res.getFloat("GAIN") + ","
						+ res.getFloat("BOUNTY") + ","
						+ res.getFloat("REBUY_AMOUNT"));
				strOutput.append("," + res.getInt("PLAYERS") + ","
						+ res.getInt("PLACE") + ","
						+ res.getInt("NB_REBUYS") + ","
						+ res.getInt("SID") + ","
						+ res.getInt("CURRENCY") + ","
						+ res.getInt("SPECIAL_TYPE") + ","
						+ res.getInt("STRUCTURE") + System.getProperty("line.separator"));

				strOutput.append("2->" + res.getString("NAME") + System.getProperty("line.separator"));
				strOutput.append("3-->" + res.getString("PSEUDO") + System.getProperty("line.separator"));
			}
			strOutput.append("--- END ---" + System.getProperty("line.separator"));

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);

		} finally {

			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * Writes the same MODIFS_USER block and line format as exportSignets.
	 */
	public void exportFilters(StringBuffer strOutput) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;

		try {
			strOutput.append("--- MODIFS USERS ---" + System.getProperty("line.separator"));

			conn = SelnolinApplication.getDataRepository().getConnection("exportFilters");
			pstmt = conn.prepareStatement("SELECT * FROM MODIFS_USER");
			res = pstmt.executeQuery();

			while (res.next()) {
				strOutput.append("1>" + res.getInt("SESSION_TYPE") + "," + res.getLong("TOURNAMENT_ID") + ","
						+ res.getFloat("BUYIN") + ","
						+ res.getFloat("RAKE") + ","
						+ res.getFloat("GAIN") + ","
						+ res.getFloat("BOUNTY") + ","
						+ res.getFloat("REBUY_AMOUNT"));
				strOutput.append("," + res.getInt("PLAYERS") + ","
						+ res.getInt("PLACE") + ","
						+ res.getInt("NB_REBUYS") + ","
						+ res.getInt("SID") + ","
						+ res.getInt("CURRENCY") + ","
						+ res.getInt("SPECIAL_TYPE") + ","
						+ res.getInt("STRUCTURE") + System.getProperty("line.separator"));

				strOutput.append("2->" + res.getString("NAME") + System.getProperty("line.separator"));
				strOutput.append("3-->" + res.getString("PSEUDO") + System.getProperty("line.separator"));
			}
			strOutput.append("--- END ---" + System.getProperty("line.separator"));

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);

		} finally {

			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * The period id is mapped first, and the mapped id is the one stored. Id 0 leaves the filters
	 * untouched. An unknown id stores the period without a start date.
	 */
	public void setPeriod(Properties filters, int period) {
		// some period ids are mapped onto the "last N hours" range (ids above 50)
		if (period == 1) {
			period = 56;
		} else if (period == 2) {
			period = 62;
		} else if (period == 3) {
			period = 74;

		} else if (period == 26) {
			period = 52;
		} else if (period == 27) {
			period = 53;
		} else if (period == 28) {
			period = 54;
		} else if (period == 29) {
			period = 55;
		}

		if (period != 0) {
			int dayStartHour = SelnolinApplication.getParametersService().getDayStartHour();

			Calendar startCal = null;
			Calendar endCal = null;
			
			int datesIndex = period;
			if (datesIndex > 50) { //Derniers
				startCal = Calendar.getInstance();
				startCal.add(Calendar.HOUR_OF_DAY, -(datesIndex - 50));

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			} else if (datesIndex == 5) { //Aujourd'hui
				startCal = Calendar.getInstance();
				// Before dayStartHour the current time still counts as the previous day. With a
				// start hour of 6, at 3:00 on the 10th, today starts at 6:00 on the 9th.
				if (startCal.get(Calendar.HOUR_OF_DAY) < dayStartHour) {
					startCal.add(Calendar.DAY_OF_YEAR, -1);
				}

				startCal.set(Calendar.HOUR_OF_DAY, dayStartHour);
				startCal.set(Calendar.MINUTE, 0);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			} else if (datesIndex == 6) { // Hier
				startCal = Calendar.getInstance();
				if (startCal.get(Calendar.HOUR_OF_DAY) < dayStartHour) {
					startCal.add(Calendar.DAY_OF_YEAR, -1);
				}

				startCal.add(Calendar.DAY_OF_YEAR, -1);
				startCal.set(Calendar.HOUR_OF_DAY, dayStartHour);
				startCal.set(Calendar.MINUTE, 0);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);

				// The end is taken one day after the unshifted start, before nbHoursToDecal is
				// added. Only this period sets end_date.
				endCal = Calendar.getInstance();
				endCal.setTimeInMillis(startCal.getTimeInMillis());
				endCal.add(Calendar.DAY_OF_YEAR, 1);

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			} else if (datesIndex == 7) { // Semaine
				startCal = Calendar.getInstance();
				if (startCal.get(Calendar.HOUR_OF_DAY) < dayStartHour) {
					startCal.add(Calendar.DAY_OF_YEAR, -1);
				}

				// DAY_OF_WEEK is 2 on Monday, so adding 2 - dayOfweek goes back to Monday:
				// Wednesday (4) goes back 2 days. Sunday (1) goes back 6.
				int dayOfweek = startCal.get(Calendar.DAY_OF_WEEK);
				if (dayOfweek > Calendar.SUNDAY) {
					startCal.add(Calendar.DAY_OF_YEAR, -dayOfweek + 2);
				} else {
					startCal.add(Calendar.DAY_OF_YEAR, -6);
				}
				startCal.set(Calendar.HOUR_OF_DAY, dayStartHour);
				startCal.set(Calendar.MINUTE, 0);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			} else if (datesIndex == 8) { // 7 jours
				startCal = Calendar.getInstance();
				if (startCal.get(Calendar.HOUR_OF_DAY) < dayStartHour) {
					startCal.add(Calendar.DAY_OF_YEAR, -1);
				}
				startCal.add(Calendar.DATE, -7);
				startCal.set(Calendar.HOUR_OF_DAY, dayStartHour);
				startCal.set(Calendar.MINUTE, 0);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			} else if (datesIndex == 9) { // 15 jours
				startCal = Calendar.getInstance();
				if (startCal.get(Calendar.HOUR_OF_DAY) < dayStartHour) {
					startCal.add(Calendar.DAY_OF_YEAR, -1);
				}
				startCal.add(Calendar.DATE, -15);
				startCal.set(Calendar.HOUR_OF_DAY, dayStartHour);
				startCal.set(Calendar.MINUTE, 0);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			} else if (datesIndex == 10) { // 30 jours
				startCal = Calendar.getInstance();
				if (startCal.get(Calendar.HOUR_OF_DAY) < dayStartHour) {
					startCal.add(Calendar.DAY_OF_YEAR, -1);
				}
				startCal.add(Calendar.DATE, -30);
				startCal.set(Calendar.HOUR_OF_DAY, dayStartHour);
				startCal.set(Calendar.MINUTE, 0);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			} else if (datesIndex == 24) { // 30 minutes
				startCal = Calendar.getInstance();
				startCal.add(Calendar.MINUTE, -30);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			} else if (datesIndex == 25) { // 1 heure
				startCal = Calendar.getInstance();
				System.err.println("now is " + startCal);
				startCal.add(Calendar.HOUR, -1);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			} else if (datesIndex == 4) { // 48 heures
				// 48 hours back, cut to the start of that hour.
				startCal = Calendar.getInstance();
				startCal.add(Calendar.HOUR_OF_DAY, -48);
				startCal.set(Calendar.MINUTE, 0);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			} else if (datesIndex >= 11 && datesIndex < 22) {
				// Id 11 is the start of the current month, and each further id goes back one more
				// month. Id 13 starts on the first of the month two months back.
				int nbMonthsLater = datesIndex - 11;
				startCal = Calendar.getInstance();
				if (startCal.get(Calendar.HOUR_OF_DAY) < dayStartHour) {
					startCal.add(Calendar.DAY_OF_YEAR, -1);
				}
				startCal.add(Calendar.MONTH, -nbMonthsLater);

				startCal.set(Calendar.DAY_OF_MONTH, 1);
				startCal.set(Calendar.HOUR_OF_DAY, dayStartHour);
				startCal.set(Calendar.MINUTE, 0);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			} else if (datesIndex == 22) { // 12 mois
				startCal = Calendar.getInstance();
				if (startCal.get(Calendar.HOUR_OF_DAY) < dayStartHour) {
					startCal.add(Calendar.DAY_OF_YEAR, -1);
				}
				// Starts on the first of the same month one year earlier.
				startCal.add(Calendar.YEAR, -1);

				startCal.set(Calendar.DAY_OF_MONTH, 1);
				startCal.set(Calendar.HOUR_OF_DAY, dayStartHour);
				startCal.set(Calendar.MINUTE, 0);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			} else if (datesIndex == 23) { //Cette annee
				startCal = Calendar.getInstance();
				if (startCal.get(Calendar.HOUR_OF_DAY) < dayStartHour) {
					startCal.add(Calendar.DAY_OF_YEAR, -1);
				}

				// Month 0 is January in Calendar, so this starts on January 1 of the current day's
				// year.
				startCal.set(Calendar.MONTH, 0);
				startCal.set(Calendar.DAY_OF_MONTH, 1);
				startCal.set(Calendar.HOUR_OF_DAY, dayStartHour);
				startCal.set(Calendar.MINUTE, 0);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			}

			filters.setProperty("period", "" + period);
			if (startCal != null) {
				filters.setProperty("start_date", "" + startCal.getTimeInMillis());
			}
			if (endCal != null) {
				filters.setProperty("end_date", "" + endCal.getTimeInMillis());
			}
		}
	}

	/**
	 * @return les anciens filtres
	 */
	private Properties applyStatisticFilters(FilterNode node, StatisticConfiguration config) {
		// register stuff before altering them
		Properties previous = new Properties();
		// The snapshot holds only keys that were set. restoreStatisticFilters removes the others,
		// so filters added here never outlive the query.
		for (String key : STATISTIC_FILTER_KEYS) {
			String value = node.getFilters().getProperty(key);
			if (value != null) {
				previous.setProperty(key, value);
			}
		}

		// positions
		if (config.getExcludedPositions().size() > 0) {
			String already = previous.getProperty("positions");
			String position = "";
			for (int pos = PokerVariables.Position.SMALL_BLIND.getId(); pos <= PokerVariables.Position.BUTTON.getId(); pos++) {
				if (!config.getExcludedPositions().contains(PokerVariables.Position.get(pos))) {
					// The commas around both sides make pos 1 match only a whole entry, never part
					// of 11.
					if (already == null || ("," + already + ",").contains("," + pos + ",")) {
						position += pos + ",";
					}
				}
			}
			// When no position is left, "-1" is stored so the filter still matches nothing instead
			// of being dropped.
			node.setFilter("positions", position.isEmpty() ? "-1" : position.substring(0, position.length() - 1));
		}

		// stacks
		if (config.getStackMin() != null) {
			String already = previous.getProperty("stat_stack_bb_min");
			float min = config.getStackMin();
			node.setFilter("stat_stack_bb_min", "" + (already == null ? min : Math.max(min, Float.parseFloat(already))));
		}
		if (config.getStackMax() != null) {
			String already = previous.getProperty("stat_stack_bb_max");
			float max = config.getStackMax();
			node.setFilter("stat_stack_bb_max", "" + (already == null ? max : Math.min(max, Float.parseFloat(already))));
		}

		// only wins or losses?
		if (config.hasResultRestriction()) {
			node.setFilter("result_group", intersectResults(config, previous.getProperty("result_group")));
		}

		return previous;
	}

	/** Keeps the configured results that are also in the already set ones; "-1" when none is left. */
	public static String intersectResults(StatisticConfiguration config, String already) {
		String results = "";
		for (String result : config.getResultsKey().split(",")) {
			if (!result.isEmpty() && (already == null || ("," + already + ",").contains("," + result + ","))) {
				results += (results.isEmpty() ? "" : ",") + result;
			}
		}
		return results.isEmpty() ? "-1" : results;
	}

	private void restoreStatisticFilters(FilterNode node, Properties previous) {
		for (String key : STATISTIC_FILTER_KEYS) {
			if (previous.containsKey(key)) {

				node.setFilter(key, previous.getProperty(key));
			} else {
				node.removeFilter(key);
			}
		}
	}

	/**
	 * Every key that applyStatisticFilters may change must be listed here, or it would not be
	 * snapshotted and restored.
	 */
	private static final String[] STATISTIC_FILTER_KEYS = new String[] {
		"positions", "stacks_min", "stacks_max", "stat_stack_bb_min", "stat_stack_bb_max", "result_group"
	};

	/**
	 * The statistic filters of the node are changed for the query and restored afterwards.
	 */
	public Hashtable<Integer, StatisticPercentage> getPercentages(FilterNode node, PokerGame game, int playerId, StatisticDetailType filterType, StatisticConfiguration config) {
		// Returns the times and possible times per group value, keyed by that value. Any failure
		// returns the groups read so far.
		Statistic statistic = config.getStatistic();
		Hashtable<Integer, StatisticPercentage> percentages = new Hashtable<Integer, StatisticPercentage>();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;

		try {
			// The enum name gives the column or alias to group on: STATS_BY_POSITION becomes
			// POSITION, and the OPPONENT_ part is also dropped.
			String repartition = filterType.name().replace("STATS_BY_", "").replace("OPPONENT_", "");
			PokerVariables.Step statisticType = statistic.getStep();

			String possibles;

			switch (statisticType) {
				case PREFLOP:
				case FLOP:
				case TURN:
				case RIVER:
					possibles = "COUNT(case when " + getWherePossible(statistic) + "then 1 else null end)";
					break;
				default:
					possibles = getWhereContextPostflopGlobal(statistic);
					break;
			}

			// The condition built by getWherePossible can end in a dangling AND, which would leave
			// "AND then" inside the CASE; dropping the AND keeps the SQL valid.
			possibles = possibles.replace(" AND then ", " then ");

			String repartitionSql = repartition;
			// Position has no plain column, so it is computed from the hand and aliased with the
			// repartition name that is read back below.
			if (filterType == StatisticDetailType.STATS_BY_POSITION) {
				repartitionSql = ButtonPosition.sql("hands.");
			}

			String selectSQL = "select sql_no_cache "
					+ (repartitionSql.equals(repartition) ? repartition : repartitionSql + " AS " + repartition)
					+ ", "
					+ possibles
					+ " AS POSSIBLES, " + getCountTimes(statistic) + " AS TIMES";
			conn = SelnolinApplication.getDataRepository().getConnection("hands.reloadResultsTable");
			// Narrows the node's filters to this statistic's configuration and keeps the old
			// values, so they can be restored.
			Properties previousFilters = applyStatisticFilters(node, config);
			
			pstmt = makePSTMTForHandsSummaries(conn,
					selectSQL,
					"GROUP BY " + repartitionSql,
					node,
					game,
					"",
					"",
					playerId,
					false,
					false,
					"getPercentages");

			// The node's filters are put back as soon as the statement is prepared, before it
			// runs. So makePSTMTForHandsSummaries must read the narrowed filters while it builds
			// the statement, and the caller's node is left as it was.
			restoreStatisticFilters(node, previousFilters);
			res = pstmt.executeQuery();
			while (res.next()) {
				int nbPossibles = res.getInt("POSSIBLES");
				int nbTimes = res.getInt("TIMES");
				int repartitionValue = res.getInt(repartition);
				// Player counts 2 to 10 are grouped into NbPlayers buckets. Rows that land in the
				// same bucket are summed, so the 3-player and 4-player rows both add into
				// H_3_4_PLAYERS. Counts outside 2 to 10 keep their raw value as key.
				if (filterType == StatisticDetailType.STATS_BY_NBPLAYERS) {
					switch (repartitionValue) {
					case 2:
						repartitionValue = NbPlayers.H_2_PLAYERS.getId();
						break;
					case 3:
					case 4:
						repartitionValue = NbPlayers.H_3_4_PLAYERS.getId();
						break;
					case 5:
					case 6:
						repartitionValue = NbPlayers.H_5_6_PLAYERS.getId();
						break;
					case 7:
					case 8:
						repartitionValue = NbPlayers.H_7_8_PLAYERS.getId();
						break;
					case 9:
					case 10:
						repartitionValue = NbPlayers.H_9_10_PLAYERS.getId();
						break;
					}
					if (percentages.containsKey(repartitionValue)) {
						StatisticPercentage oldPercentage = percentages.get(repartitionValue);
						nbPossibles += oldPercentage.getNbPossibleTimes();
						nbTimes += oldPercentage.getNbTimes();
					}
				}
				System.err.println("adding " + nbTimes + "/" + nbPossibles + " for repartition value " + repartitionValue);
				StatisticPercentage percentage = new StatisticPercentage(nbPossibles, nbTimes);
				percentages.put(repartitionValue, percentage);
			}

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);

		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		return percentages;
	}
}
