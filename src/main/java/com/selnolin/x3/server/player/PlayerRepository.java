/*
 * Reads and writes poker player records (the PLAYERS table, its alias tables and per-module
 * tournament and hand-summary tables) for lookup, opponent lists, notes, bookmarks and hero
 * pseudos. Every method borrows its own connection from SelnolinApplication.getDataRepository()
 * and closes it with DbUtils.closeQuietly; most log failures and return null, empty or partial
 * results, while the export methods let exceptions through. Opponent lists all come from one
 * builder, buildSimplePlayersSql, whose text getNbSimplePlayers rewrites into a count,
 * getSimplePlayers pages and getExportSimplePlayers streams, each binding its dates through
 * bindSimplePlayersDates. The allAliases map is the only shared state; initAliases or
 * updateAliases must fill it before getAliases(int) or getAlias can return anything.
 */
package com.selnolin.x3.server.player;

import com.google.api.client.util.Joiner;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.SimplePokerPlayer;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.PseudoAlias;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.FilterRepository;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.dbutils.DbUtils;

/**
 * Players related services
 * 
 */
public class PlayerRepository implements FilterVariables, MysqlVariables {
	
	public PlayerRepository() {
		// The constructor only logs its creation; it opens no connection and loads no aliases.
		SelnolinUtils.info(this.getClass().getName() + " created");
		
	}
	
	/**
	 * Looks a player up by primary key and fills notes, manual category and the used flag; returns
	 * null when no row matches or when the query fails, the failure being logged.
	 */
	public PokerPlayer getPlayer(int id) {
		PokerPlayer player = null;
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("getPlayer");
			pstmt = conn.prepareStatement("select PSEUDO, SITE_ID, PERSO, USED, NOTES, CATEGORY_MANUAL from PLAYERS"
				+ " WHERE ID=?");
			pstmt.setInt(1, id);
			res = pstmt.executeQuery();
			if (res.next()) {
				// The room type is resolved from the stored SITE_ID, so the caller gets an enum
				// rather than the raw site number.
				RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt("SITE_ID"));
				String pseudo = res.getString("PSEUDO");
				boolean perso = res.getBoolean("PERSO");
				boolean used = res.getBoolean("USED");
				String notes = res.getString("NOTES");
				int categoryManual = res.getInt("CATEGORY_MANUAL");
				
				player = new PokerPlayer(id, pseudo, perso, roomType);
				player.setNotes(notes);
				player.setManualCategory(categoryManual);
				player.setUsed(used);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			// One closeQuietly call releases connection, statement and result set together,
			// including the early-failure case where some of them are still null.
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		
		return player;
	}
	
	/**
	 * 
	 * @param pseudo
	 * @param roomType
	 * @return the player, else null
	 */
	public PokerPlayer getPlayer(String pseudo, RoomVariables.RoomType roomType) {
		// Finds a player by pseudo within one room and returns null when there is no match. Unlike
		// getPlayer(int), the manual category is not copied. A null roomType fails at getId inside
		// the try, so it is logged and null is returned.
		PokerPlayer player = null;
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("getPlayer");
			pstmt = conn.prepareStatement("select * from PLAYERS WHERE PSEUDO=? AND SITE_ID=?");
			
			pstmt.setString(1, pseudo);
			// Pseudo and site are matched together, so the same pseudo in two rooms stays two
			// players.
			pstmt.setInt(2, roomType.getId());
			
			res = pstmt.executeQuery();
			if (res.next()) {
				int id = res.getInt("ID");
				boolean perso = res.getBoolean("PERSO");
				boolean used = res.getBoolean("USED");
				String notes = res.getString("NOTES");
				
				player = new PokerPlayer(id, pseudo, perso, roomType);
				player.setNotes(notes);
				player.setUsed(used);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		
		return player;
	}
	
	public SimplePokerPlayer getSimplePlayer(int id) {
		// Any id of 0 or below skips the database and returns the placeholder hero player (id 0,
		// the application pseudo, perso true, site 0); a positive id with no matching row returns
		// null.
		SimplePokerPlayer player = null;
		if (id > 0) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			
			try {
				conn = SelnolinApplication.getDataRepository().getConnection("getPlayer");
				pstmt = conn.prepareStatement("select * from PLAYERS WHERE ID=?");
				pstmt.setInt(1, id);
				
				res = pstmt.executeQuery();
				if (res.next()) {
					int siteId = res.getInt("SITE_ID");
					String pseudo = res.getString("PSEUDO");
					boolean perso = res.getBoolean("PERSO");
					
					player = new SimplePokerPlayer(id, pseudo, perso, siteId);
					
					player.setNotes(res.getString("NOTES"));
					player.setCategory(res.getInt("CATEGORY_MANUAL"));
					// BOOKMARK_P and CATEGORY_MANUAL are copied here too, which getPlayer(int)
					// does not do, since the simple player carries the bookmark used by the
					// opponent lists.
					player.setBookmark(res.getBoolean("BOOKMARK_P"));
					player.setUsed(res.getBoolean("USED"));
					
					// The result set and statement are closed as soon as the row is read; the
					// finally block closes them again, and closing an already closed JDBC object
					// has no effect.
					res.close();
					pstmt.close();
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(conn, pstmt, res);
			}
		} else {
			// My player
			player = new SimplePokerPlayer(0, SelnolinApplication.getApplicationService().getPseudo(),
				true, 0);
		}
		
		return player;
	}
	
	public int getNbSimplePlayers(FilterNode node, int playerId) {
		// Counts the opponent rows that getSimplePlayers would list for the same filter node and
		// player, without fetching them; returns 0 before the application is initialised or when
		// the query fails.
		int nbPlayers = 0;
		if (!SelnolinApplication.getApplicationService().isInited()) {
			return nbPlayers;
		}
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("getNbSimplePlayers");
			
			// Id 0 stands for all hero pseudos together; any id found in the hero pseudo set
			// counts as a hero too. The flag selects both the SQL shape and how many date
			// parameters are bound.
			boolean isHero = playerId == 0
				|| SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId);
			
			// The sort argument is null because ordering does not change a count.
			String sql = buildSimplePlayersSql(node, playerId, null, isHero);
			
			// without HAVING filters count the distinct players directly, otherwise
			// count the rows of the grouped query
			sql = sql.replace("sql_no_cache ", "");
			int from = sql.toLowerCase().indexOf(" from ");
			// These three filters become HAVING clauses, which can only be applied after grouping,
			// so with any of them present the grouped query must be wrapped and its rows counted.
			boolean grouped = node.getFilters().containsKey("player_min_hands")
				|| node.getFilters().containsKey("player_max_hands")
				|| node.getFilters().containsKey("player_min_games");
			
			// Example: "select sum(nbhands),... from tournaments_v2_o1 as tt, PLAYERS where ...
			// GROUP BY PLAYER_ID_T" becomes "select count(distinct PLAYER_ID_T) from
			// tournaments_v2_o1 as tt, PLAYERS where ...", counting players without building the
			// groups. The first " from " is the outer one in every shape, so nested derived tables
			// stay whole.
			if (!grouped && from > 0 && sql.contains(" GROUP BY ")) {
				sql = "select count(distinct PLAYER_ID_T)"
					+ sql.substring(from)
					.replace(" GROUP BY merged.PLAYER_ID_T", "").replace(" GROUP BY PLAYER_ID_T", "");
			} else {
				// For the grouped case the whole query becomes a derived table named nb, and
				// COUNT(*) counts its groups, which are exactly the players that passed HAVING.
				sql = "SELECT COUNT(*) FROM (" + sql + ") AS nb";
			}
			
			// The lower-case test covers both the "select count(...)" and the "SELECT COUNT(*)"
			// forms; each loses its first seven characters, so the result reads "SELECT
			// SQL_NO_CACHE count(...)" or "SELECT SQL_NO_CACHE COUNT(*) FROM (...)".
			pstmt = conn
				.prepareStatement("SELECT SQL_NO_CACHE " + sql.substring(sql.toLowerCase().startsWith("select ") ? 7 : 0));
			
			// Only the select list and GROUP BY were rewritten, so the date placeholders are still
			// in the order that the listing query binds them.
			bindSimplePlayersDates(pstmt, node, isHero);
			
			res = pstmt.executeQuery();
			if (res.next()) {
				nbPlayers = res.getInt(1);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		
		return nbPlayers;
	}
	
	private String onOpponentsTable(String where) {
		// on the opponents table the hero conditions apply to HERO_ID_T
		if (where.startsWith("PLAYER_ID_T")) {
			where = "HERO_ID_T" + where.substring("PLAYER_ID_T".length());
		}
		
		return where;
	}
	
	private String getFilterNumber(FilterNode node, String key) {
		// The value is parsed as a long and printed again, so only a plain number reaches the
		// HAVING clause: " 150 " becomes "150". A missing key or a non-numeric value throws, which
		// ends the caller's query in its catch block.
		return String.valueOf(Long.parseLong(node.getFilters().getProperty(key).trim()));
	}
	
	private String getIntList(String values) {
		// Turns a comma list into a normalised integer list for an IN clause: "1, 2,,3" gives
		// "1,2,3". Blank entries are skipped, an input of only blanks gives an empty string, and
		// any non-integer entry throws NumberFormatException.
		StringBuilder list = new StringBuilder();
		for (String value : values.split(",")) {
			if (value.trim().length() == 0) {
				continue;
			}
			if (list.length() > 0) {
				list.append(',');
			}
			list.append(Integer.parseInt(value.trim()));
		}
		return list.toString();
	}
	
	private String direction(String order) {
		// Only "DESC" (any case, surrounding spaces ignored) gives DESC; null or any other text
		// gives ASC, so the order keyword is always one of the two.
		return order != null && "DESC".equalsIgnoreCase(order.trim()) ? "DESC" : "ASC";
	}
	
	private String buildSimplePlayersSql(FilterNode node, int playerId, String sort, boolean isHero) {
		// Builds the grouped opponent query for the filter node, one row per opponent. Columns 1
		// to 4 are always sum(nbhands), count(distinct ID_T), max(START_DATE_T) and the net
		// amount, which callers read by position; player columns follow. There are three shapes:
		// all hero pseudos (playerId 0), one hero pseudo, and a non-hero player.
		int module = node.getModule();
		
		// needsGames is consulted only in the non-hero shape, where game conditions are appended
		// to each UNION branch.
		boolean needsGames = FilterRepository.getFilterRepository().needsGames(node, 0,
			sort);
		
		StringBuffer gameWhere = new StringBuffer();
		FilterRepository.getFilterRepository().setWhereGames(node, gameWhere);
		
		// Hero filters like player dates
		String heroWhere = FilterRepository.getFilterRepository().getWhereGamePlayerId(node, playerId, false).toString();
		
		// Direct query on "opponents" table if there are no game conditions and no date condition
		boolean direct = gameWhere.length() == 0 && !heroWhere.contains("START_DATE_T");
		
		StringBuffer selectSQL = null;
		if (isHero) {//hero player
			selectSQL = new StringBuffer("select sql_no_cache ");
			// ALL players
			if (playerId == 0) {
				selectSQL.append("sum(nbhands),count(distinct ID_T),max(START_DATE_T)");
				// Module 1 computes the net as won plus bounty minus the global amount, counting 0
				// for rows marked PROBLEM or REBUY_PROBLEM; other modules sum AMOUNT_NET directly.
				if (module == 1) {
					// 0 if problem or rebuy problem
					selectSQL.append(", sum(if(PROBLEM=false AND REBUY_PROBLEM=false, "
						+ "AMOUNT_WON + BOUNTY - AMOUNT_GLOBAL ,0))");
				} else {
					selectSQL.append(", sum(AMOUNT_NET)");
				}
				selectSQL.append(", PLAYER_ID_T, PLAYERS.*");
				if (direct) {
					// All hero pseudos, direct: the hero conditions are moved onto HERO_ID_T so
					// they filter whose tables are counted, while PLAYER_ID_T stays the opponent
					// joined to PLAYERS.
					selectSQL.append(" from tournaments_v2_o" + node.getModule() + " as tt, PLAYERS where "
						+ onOpponentsTable(heroWhere) + "PLAYER_ID_T=PLAYERS.ID");
				} else {
					// All hero pseudos, filtered: PLAYER_ID_T=HERO_ID_T keeps the hero's own rows
					// in the hero table, giving the distinct games that pass the game and date
					// filters. STRAIGHT_JOIN makes MySQL read this game list first and then look
					// up the opponent rows of those games.
					selectSQL
						.append(" from (select distinct ID_T as GAME_ID_T from tournaments_v2_h" + node.getModule()
							+ " where PLAYER_ID_T=HERO_ID_T AND " + gameWhere + heroWhere + ")");
					selectSQL.append(" as g STRAIGHT_JOIN tournaments_v2_o" + node.getModule()
						+ " as tt ON tt.ID_T=g.GAME_ID_T, PLAYERS where PLAYER_ID_T=PLAYERS.ID");
				}
				setWherePlayers(node, selectSQL);
				selectSQL.append(" GROUP BY PLAYER_ID_T");
				// HAVING rules: both minimums give "HAVING sum(nbhands)>= h AND count(distinct
				// ID_T)>= g"; one minimum gives its own HAVING; a maximum alone gives "HAVING
				// sum(nbhands)<= m". The following block adds the maximum as an AND only when a
				// HAVING already exists, so min_hands=100 with max_hands=500 gives " HAVING
				// sum(nbhands)>= 100 AND sum(nbhands)<= 500".
				if (node.getFilters().containsKey("player_min_hands")
					&& node.getFilters().containsKey("player_min_games")) {
					selectSQL.append(" HAVING sum(nbhands)>= " + getFilterNumber(node, "player_min_hands"));
					selectSQL
						.append(" AND count(distinct ID_T)>= " + getFilterNumber(node, "player_min_games"));
				} else if (node.getFilters().containsKey("player_min_hands")) {
					selectSQL.append(" HAVING sum(nbhands)>= " + getFilterNumber(node, "player_min_hands"));
				} else if (node.getFilters().containsKey("player_min_games")) {
					selectSQL
						.append(" HAVING count(distinct ID_T)>= " + getFilterNumber(node, "player_min_games"));
				} else if (node.getFilters().containsKey("player_max_hands")) {
					selectSQL.append(" HAVING sum(nbhands)<= " + getFilterNumber(node, "player_max_hands"));
				}
				if (node.getFilters().containsKey("player_max_hands")
					&& (node.getFilters().containsKey("player_min_hands") || node.getFilters()
						.containsKey("player_min_games"))) {
					selectSQL.append(" AND sum(nbhands)<= " + getFilterNumber(node, "player_max_hands"));
				}
				
			} else {//not ALL players and is HERO
				selectSQL.append("sum(nbhands),count(distinct ID_T),max(START_DATE_T)");
				if (module == 1) {
					// 0 if problem or rebuy problem
					selectSQL.append(", sum(if(PROBLEM=false AND REBUY_PROBLEM=false, "
						+ "AMOUNT_WON + BOUNTY - AMOUNT_GLOBAL ,0))");
				} else {
					selectSQL.append(", sum(AMOUNT_NET)");
				}
				selectSQL.append(", PLAYER_ID_T, PLAYERS.*");
				// Direct
				if (direct) {
					// One hero pseudo, direct: the same as the all-pseudos case but limited to
					// HERO_ID_T equal to that pseudo's id.
					selectSQL.append(" from tournaments_v2_o" + node.getModule()
						+ " as tt, PLAYERS where HERO_ID_T=" + playerId + " AND "
						+ onOpponentsTable(heroWhere) + "PLAYER_ID_T=PLAYERS.ID");
				} else {
					// One hero pseudo, filtered: the game list comes from that pseudo's own rows
					// in the hero table, and the opponents of those games are then joined.
					selectSQL
						.append(" from (select distinct ID_T as GAME_ID_T from tournaments_v2_h" + node.getModule() + " where PLAYER_ID_T=" + playerId
							+ " AND " + gameWhere + heroWhere + ")");
					selectSQL.append(" as g STRAIGHT_JOIN tournaments_v2_o" + node.getModule()
						+ " as tt ON tt.ID_T=g.GAME_ID_T, PLAYERS where PLAYER_ID_T=PLAYERS.ID");
				}
				setWherePlayers(node, selectSQL);
				selectSQL.append(" GROUP BY PLAYER_ID_T");
				if (node.getFilters().containsKey("player_min_hands")
					&& node.getFilters().containsKey("player_min_games")) {
					selectSQL.append(" HAVING sum(nbhands)>= " + getFilterNumber(node, "player_min_hands"));
					selectSQL
						.append(" AND count(distinct ID_T)>= " + getFilterNumber(node, "player_min_games"));
				} else if (node.getFilters().containsKey("player_min_hands")) {
					selectSQL.append(" HAVING sum(nbhands)>= " + getFilterNumber(node, "player_min_hands"));
				} else if (node.getFilters().containsKey("player_min_games")) {
					selectSQL
						.append(" HAVING count(distinct ID_T)>= " + getFilterNumber(node, "player_min_games"));
				} else if (node.getFilters().containsKey("player_max_hands")) {
					selectSQL.append(" HAVING sum(nbhands)<= " + getFilterNumber(node, "player_max_hands"));
				}
				if (node.getFilters().containsKey("player_max_hands")
					&& (node.getFilters().containsKey("player_min_hands") || node.getFilters()
						.containsKey("player_min_games"))) {
					selectSQL.append(" AND sum(nbhands)<= " + getFilterNumber(node, "player_max_hands"));
				}
			}
		} else {//not HERO player
			// games of the player, joined with the opponents table and the hero table,
			// then joined to the players table again to get player info
			selectSQL = new StringBuffer("select sql_no_cache sum(nbhands), count(distinct ID_T)"
				+ ",max(START_DATE_T)");
			if (module == 1) {
				// 0 if problem or rebuy problem
				selectSQL.append(", sum(if(PROBLEM=false AND REBUY_PROBLEM=false, "
					+ "AMOUNT_WON + BOUNTY - AMOUNT_GLOBAL ,0))");
			} else {
				selectSQL.append(", sum(AMOUNT_NET)");
			}
			selectSQL.append(",PLAYER_ID_T,p.* FROM (");
			
			selectSQL.append("SELECT tt.* from (select distinct ID_T as GAME_ID_T from tournaments_v2_o"
				+ node.getModule() + " where PLAYER_ID_T=" + playerId + " AND ");
			
			// The game conditions are written straight into selectSQL here, as each branch needs
			// its own copy.
			if (needsGames) {
				FilterRepository.getFilterRepository().setWhereGames(node, selectSQL);
			}
			
			// The player-id and date conditions appear once in each UNION branch, which is why
			// bindSimplePlayersDates binds the dates twice for non-hero queries.
			selectSQL.append(FilterRepository.getFilterRepository().getWhereGamePlayerId(node, playerId, false));
			
			selectSQL.append(") as g STRAIGHT_JOIN tournaments_v2_o" + node.getModule()
				+ " as tt ON tt.ID_T=g.GAME_ID_T, PLAYERS");
			
			// The player is excluded so the list holds only the people sitting with them.
			selectSQL.append(" where PLAYER_ID_T=PLAYERS.ID AND PLAYER_ID_T<>" + playerId);
			setWherePlayers(node, selectSQL);
			selectSQL.append(" UNION ");
			selectSQL.append("SELECT tt.* from (select distinct ID_T as GAME_ID_T from tournaments_v2_o"
				+ node.getModule() + " where PLAYER_ID_T=" + playerId + " AND ");
			
			if (needsGames) {
				FilterRepository.getFilterRepository().setWhereGames(node, selectSQL);
			}
			
			selectSQL.append(FilterRepository.getFilterRepository().getWhereGamePlayerId(node, playerId, false));
			
			selectSQL.append(") as g STRAIGHT_JOIN tournaments_v2_h" + node.getModule()
				+ " as tt ON tt.ID_T=g.GAME_ID_T, PLAYERS");
			
			selectSQL.append(" where PLAYER_ID_T=PLAYERS.ID AND PLAYER_ID_T<>" + playerId);
			// setWherePlayers works on PLAYERS columns in each branch, so bookmark, name and
			// category filters apply before the UNION.
			setWherePlayers(node, selectSQL);
			selectSQL.append(") AS merged JOIN PLAYERS AS p ON merged.PLAYER_ID_T = p.ID");
			
			// The grouping is on the merged column; getNbSimplePlayers looks for exactly this text
			// when it drops the GROUP BY.
			selectSQL.append(" GROUP BY merged.PLAYER_ID_T");
			
			if (node.getFilters().containsKey("player_min_hands")
				&& node.getFilters().containsKey("player_min_games")) {
				selectSQL.append(" HAVING sum(nbhands)>= " + getFilterNumber(node, "player_min_hands"));
				selectSQL.append(" AND count(distinct ID_T)>= " + getFilterNumber(node, "player_min_games"));
			} else if (node.getFilters().containsKey("player_min_hands")) {
				selectSQL.append(" HAVING sum(nbhands)>= " + getFilterNumber(node, "player_min_hands"));
			} else if (node.getFilters().containsKey("player_min_games")) {
				selectSQL.append(" HAVING count(distinct ID_T)>= " + getFilterNumber(node, "player_min_games"));
			} else if (node.getFilters().containsKey("player_max_hands")) {
				selectSQL.append(" HAVING sum(nbhands)<= " + getFilterNumber(node, "player_max_hands"));
			}
			if (node.getFilters().containsKey("player_max_hands")
				&& (node.getFilters().containsKey("player_min_hands") || node.getFilters()
					.containsKey("player_min_games"))) {
				selectSQL.append(" AND sum(nbhands)<= " + getFilterNumber(node, "player_max_hands"));
			}
			
		}
		
		// When no condition follows a trailing " AND ", the derived query would end in "... AND
		// )"; this replace turns, for example, "where PLAYER_ID_T=HERO_ID_T AND )" into "where
		// PLAYER_ID_T=HERO_ID_T )". It changes every such occurrence in the text.
		return selectSQL.toString().replace(" AND )", " )");
	}

	
	private String getPlayerIdsPage(Connection conn, String sql, FilterNode node, boolean isHero,
			int start, int limit, String sort, String order, TotalList<SimplePokerPlayer> players) {
		// fetch only the ids of the requested page, the total comes from FOUND_ROWS()
		int from = sql.toLowerCase().indexOf(" from ");
		if (from <= 0) {
			return null;
		}
		
		// SQL_CALC_FOUND_ROWS makes MySQL remember how many rows the query would return without
		// LIMIT, so FOUND_ROWS() can give the total without a second grouped query.
		String idsSql = "select sql_no_cache SQL_CALC_FOUND_ROWS "
			+ "PLAYER_ID_T" + sql.substring(from);
		if (sort != null) {
			// PLAYER_ID_T is added as a tie-breaker so rows with equal sort values keep a fixed
			// order from one page to the next.
			idsSql += " ORDER BY " + sort + " " + direction(order) + ", PLAYER_ID_T"; // common sorting
		}
		// Example: start 50, limit 25 gives "LIMIT 50,25", rows 51 to 75 of the ordered result.
		idsSql += " LIMIT " + start + "," + limit;

		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			pstmt = conn.prepareStatement(idsSql);
			// The select list was replaced but the FROM and WHERE text, and so its placeholders,
			// is unchanged, so the dates bind the same way as for the full query.
			bindSimplePlayersDates(pstmt, node, isHero);
			res = pstmt.executeQuery();
			StringBuilder ids = new StringBuilder();
			while (res.next()) {
				if (ids.length() > 0) {
					ids.append(',');
				}
				ids.append(res.getInt(1));
			}
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			// set total to exact count
			pstmt = conn.prepareStatement("SELECT FOUND_ROWS()");
			res = pstmt.executeQuery();
			if (res.next()) {
				players.setTotal(res.getInt(1));
			}
			// The ids form a comma list such as "12,40,7", in page order, ready for an IN clause.
			return ids.toString();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		
		return null;
	}
	
	private void bindSimplePlayersDates(PreparedStatement pstmt, FilterNode node, boolean isHero) throws Exception {
		// Binds end date and then start date, each only when it is positive, as 1-based parameters
		// in that order; non-hero queries bind the pair again for their second UNION branch. The
		// order and the skipping must match the placeholders the filter repository wrote, or
		// values land on the wrong parameters.
		long endDate = node.getFilterLong("end_date", 0);
		long startDate = node.getFilterLong("start_date", 0);
		int k = 0;
		if (endDate > 0) {
			pstmt.setTimestamp(++k, new Timestamp(endDate));
		}
		if (startDate > 0) {
			pstmt.setTimestamp(++k, new Timestamp(startDate));
		}
		if (!isHero) {
			if (endDate > 0) {
				pstmt.setTimestamp(++k, new Timestamp(endDate));
			}
			if (startDate > 0) {
				pstmt.setTimestamp(++k, new Timestamp(startDate));
			}
		}
	}
	
	/**
	 * 
	 * @param start
	 * @param limit
	 * @param sort
	 * @param order
	 * @return empty list else
	 */
	public TotalList<SimplePokerPlayer> getSimplePlayers(int start, int limit, String sort, String order,
			int playerId, FilterNode node) {
		// Returns one page of opponents for the filter node, starting at row start with at most
		// limit rows, plus the total. The total is the exact number of matching players, and an
		// empty list is returned before initialisation or when the query fails.
		TotalList<SimplePokerPlayer> players = new TotalList<SimplePokerPlayer>();
		if (SelnolinApplication.getApplicationService().isInited()) {
			int module = node.getModule();
			
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			try {
				conn = SelnolinApplication.getDataRepository().getConnection("getSimplePlayers");
				boolean isHero = playerId == 0
					|| SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId);
				
				String sql = buildSimplePlayersSql(node, playerId, sort, isHero);
				
                // sort, no functions unless hero
                // limit is not unrealistic
                // has Group By
                // no HAVING filters
                boolean pageable = limit > 0
                	&& limit <= 100000
                	&& (sort == null || !sort.contains("(") || isHero)
                	&& sql.contains(" GROUP BY ")
                	&& !node.getFilters().containsKey("player_min_hands")
                	&& !node.getFilters().containsKey("player_max_hands")
                	&& !node.getFilters().containsKey("player_min_games");
				
				boolean paged = false;
				if (pageable) {
                    // heavy query, get the list of players in the requested page first
                    String ids = getPlayerIdsPage(conn, sql, node, isHero, start, limit, sort, order, players);
					if (ids == null) {
						// If the id query failed, the method falls back to reading every row and
						// skipping outside the range.
						pageable = false;
					} else {
						// empty page, the total is already set
                        if (ids.length() == 0) {
                        	return players;
                        }

						// restrict to the requested page before the GROUP BY
						int group = sql.indexOf(" GROUP BY ");
						// The IN list goes right before the first " GROUP BY ", so only the page's
						// players are grouped: the hero shapes gain it on their WHERE, the
						// non-hero shape on the outer join condition with p.
						sql = sql.substring(0, group) + " AND PLAYER_ID_T IN (" + ids + ")" + sql.substring(group);
						paged = true;
                    }
                }
				
				if (sort != null) {
					// add sorting by id after that if a page was done to have deterministic result for pages
					sql += " ORDER BY " + sort + " " + direction(order) + (paged ? ", PLAYER_ID_T" : "");
				}
				
				pstmt = conn.prepareStatement(sql);
				
				bindSimplePlayersDates(pstmt, node, isHero);
				
				res = pstmt.executeQuery();
               
				int rank = 0;
				while (res.next()) {
					// add all if paged, else only in range
					if (!paged && (rank++ < start || players.size() >= limit)) {
						continue;
					}
					// Player fields are read by column name from PLAYERS.* or p.*; the aggregates
					// below are read by position, following the column order fixed in
					// buildSimplePlayersSql.
					int id = res.getInt("PLAYER_ID_T");
					int roomId = res.getInt("SITE_ID");
					String pseudo = res.getString("PSEUDO");
					boolean perso = res.getBoolean("PERSO");
					
					SimplePokerPlayer player = new SimplePokerPlayer(id, pseudo, perso, roomId);
					player.setInited(true);
					player.setNotes(res.getString("NOTES"));
					player.setBookmark(res.getBoolean("BOOKMARK_P"));
					player.setCategory(res.getInt("CATEGORY_MANUAL"));
					player.setUsed(res.getBoolean("USED"));
					
					// session type of the filter
					player.setSessionType(module);
					// aggregated columns
					player.setNbHands(res.getInt(1));
					player.setNbGames(res.getInt(2));
					player.setDatePlayed(res.getTimestamp(3));
					player.setAmountNet(res.getFloat(4));
					players.add(player);
				}
				
				if (!paged) {
					// Only the unpaged branch sets the total here; in the paged branch
					// getPlayerIdsPage has already stored it.
					players.setTotal(rank);
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(conn, pstmt, res);
			}
		}
		
		return players;
	}
	public TotalList<SimplePokerPlayer> getExportSimplePlayers(String sort, String order,
		int playerId, FilterNode node) throws Exception {
		// Loads every opponent of the filter with ids and aggregates only, for export; returns an
		// empty list before initialisation. Unlike the listing methods, SQL errors are thrown to
		// the caller after the resources are closed. Details come from a later
		// getExportSimplePlayersRows call.
		TotalList<SimplePokerPlayer> players = new TotalList<SimplePokerPlayer>();
		if (!SelnolinApplication.getApplicationService().isInited()) {
			return players;
		}
		
		int module = node.getModule();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("getExportSimplePlayers");
			boolean isHero = playerId == 0
				|| SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId);
			
			String sql = buildSimplePlayersSql(node, playerId, sort, isHero);
			
			int from = sql.toLowerCase().indexOf(" from ");
			// remove any ".*" accesses, player details are loaded later
			sql = sql.substring(0, from).replace(", PLAYERS.*", "").replace(",p.*", "") + sql.substring(from);
			if (sort != null) {
				// add sorting by id to have a deterministic result
				sql += " ORDER BY " + sort + " " + direction(order) + ", PLAYER_ID_T";
			}
			
			pstmt = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			
			// stream the rows instead of loading them all
			pstmt.setFetchSize(Integer.MIN_VALUE);

			bindSimplePlayersDates(pstmt, node, isHero);
			
			res = pstmt.executeQuery();
			
			while (res.next()) {
				int id = res.getInt("PLAYER_ID_T");
				// Only the id is known at this point; pseudo, site and the flags are added later
				// by getExportSimplePlayersRows.
				SimplePokerPlayer p = new SimplePokerPlayer(id);
				// session type of the filter
				p.setSessionType(module);
				// aggregated columns
				p.setNbHands(res.getInt(1));
				p.setNbGames(res.getInt(2));
				p.setDatePlayed(res.getTimestamp(3));
				p.setAmountNet(res.getFloat(4));
				players.add(p);
			}
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		
		return players;
	}
	
	/**
	 * Load additional details for export players
	 * 
	 * @param players
	 * @return
	 * @throws Exception
	 */
	public Map<Integer, SimplePokerPlayer> getExportSimplePlayersRows(List<SimplePokerPlayer> players)
			throws Exception {
		// Turns the id-only export players into full rows keyed by player id, copying the
		// aggregates over from the input objects. An empty list returns an empty map without
		// touching the database; ids with no PLAYERS row get no entry.
		Map<Integer, SimplePokerPlayer> rows = new HashMap<Integer, SimplePokerPlayer>();
		
		if (players.isEmpty()) {
			return rows;
		}
		
		Map<Integer, SimplePokerPlayer> totals = new HashMap<Integer, SimplePokerPlayer>();
		// Keyed by id, so if the same id appears twice the later object supplies the aggregates.
		for (SimplePokerPlayer p : players) {
			totals.put(p.getId(), p);
		}
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = SelnolinApplication.getDataRepository()
				.getConnection("getExportSimplePlayersRows " + players.size());
			pstmt = conn
				.prepareStatement("select sql_no_cache ID, SITE_ID, PSEUDO, PERSO, NOTES, BOOKMARK_P, CATEGORY_MANUAL, USED "
						+ "from PLAYERS WHERE ID IN (" + Joiner.on(',').join(totals.keySet()) + ")");
			
			res = pstmt.executeQuery();
			while (res.next()) {
				// Every returned ID came from totals' own keys, so this lookup finds its input
				// object.
				SimplePokerPlayer total = totals.get(res.getInt("ID"));
				SimplePokerPlayer p = new SimplePokerPlayer(total.getId(),
					res.getString("PSEUDO"), res.getBoolean("PERSO"), res.getInt("SITE_ID"));
					
				// properties
				p.setInited(true);
				p.setNotes(res.getString("NOTES"));
				p.setBookmark(res.getBoolean("BOOKMARK_P"));
				p.setCategory(res.getInt("CATEGORY_MANUAL"));
				p.setUsed(res.getBoolean("USED"));
				
				// stats
				p.setSessionType(total.getSessionType());
				p.setNbHands(total.getNbHands());
				p.setNbGames(total.getNbGames());
				p.setDatePlayed(total.getDatePlayed());
				p.setAmountNet(total.getAmountNet());
				
				rows.put(p.getId(), p);
			}
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		
		return rows;
	}
	
	public void setWherePlayers(FilterNode node, StringBuffer where) {
		// Appends " AND ..." conditions on PLAYERS columns to an existing WHERE. Any exception is
		// swallowed, leaving only the conditions appended before it.
		Properties filters = node.getFilters();
		try {
			// bookmark if checked
			if (node.getFilterBoolean("player_bookmark", false)) {
				where.append(" AND BOOKMARK_P=1");
			}
			
			// recent if checked
			if (node.getFilterBoolean("player_recent_views", false)) {
		         where.append(" AND VIEW_DATE_P>0");
			}
			
			// search by name
			if (filters.containsKey("player_name")) {
				// Each backslash becomes four in the SQL text, which the string literal reduces to
				// two and LIKE then reads as one literal backslash. An apostrophe becomes the %
				// wildcard, so "O'Neil" searches PSEUDO LIKE '%O%Neil%'.
				String playerName = filters.getProperty("player_name").trim().replace("\\", "\\\\\\\\")
					.replace("'", "%");
				where.append(" AND PSEUDO LIKE '%" + playerName + "%'");
			}
			
			// category
			if (node.getCategory("player_categories") > -2) {
				where.append(" AND CATEGORY_MANUAL=" + node.getCategory("player_categories"));
			} else if (filters.containsKey("player_categories")) {
				// When getCategory reports -2 or less the property is treated as a comma list,
				// cleaned by getIntList into an IN clause; above -2 a single equality is used.
				String categories = filters.getProperty("player_categories");
				where.append(" AND CATEGORY_MANUAL IN ( " + getIntList(categories) + ")");
			}
		} catch (Exception e) {
		}
	}
	
	public TotalList<PokerPlayer> getClientPlayers(int sid, String sort, String dir) {
		// Lists the hero pseudos (PERSO) of one site with the site name, ordered by the given
		// column and direction; the total is the number of rows returned.
		TotalList<PokerPlayer> players = new TotalList<PokerPlayer>();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("getClientPlayers");
			pstmt = conn
				.prepareStatement("select PLAYERS.*,SITES.NAME AS SITE_NAME from "
					+ "PLAYERS,SITES WHERE PLAYERS.PERSO=true AND PLAYERS.SITE_ID=? AND PLAYERS.SITE_ID=SITES.ID ORDER BY "
					+ sort + " " + direction(dir));
					
			pstmt.setInt(1, sid);
			res = pstmt.executeQuery();
			
			while (res.next()) {
				int id = res.getInt("ID");
				RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt("SITE_ID"));
				String pseudo = res.getString("PSEUDO");
				boolean perso = res.getBoolean("PERSO");
				boolean used = res.getBoolean("USED");
				String notes = res.getString("NOTES");
				
				PokerPlayer p = new PokerPlayer(id, pseudo, perso, roomType);
				p.setNotes(notes);
				p.setUsed(used);
				players.add(p);
			}
			// The total is set to the list size, since this query has no paging.
			players.setTotal(players.size());
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		
		return players;
	}
	
	public TotalList<PokerPlayer> getClientPlayers(int sessionType) {
		// The list always starts with a placeholder of id 0 labelled with the "all pseudos"
		// message, even when the query fails, followed by hero pseudos flagged USED that have rows
		// in the hero table for sessionType.
		TotalList<PokerPlayer> players = new TotalList<PokerPlayer>();
		{
			PokerPlayer globalPlayer = new PokerPlayer(0,
				I18NManager.getMessage("results.all_pseudos"));
			globalPlayer.setPerso(true);
			players.add(globalPlayer);
		}
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("getActiveClientPlayers");
			
			// sessionType is joined into the table name, choosing tournaments_v2_h1,
			// tournaments_v2_h2 and so on; GROUP BY ID keeps one row per pseudo however many
			// tournaments it has.
			pstmt = conn.prepareStatement("SELECT distinct PLAYERS.ID,PLAYERS.PSEUDO,PLAYERS.SITE_ID,PLAYERS.USED FROM "
				+ "PLAYERS, tournaments_v2_h" + sessionType + " WHERE PLAYERS.ID=tournaments_v2_h"
				+ sessionType + ".player_id_t AND PERSO=TRUE AND USED=true GROUP BY ID ORDER BY PSEUDO"
				+ " ASC");
			res = pstmt.executeQuery();
			while (res.next()) {
				int id = res.getInt(1);
				String pseudo = res.getString(2);
				RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
				boolean used = res.getBoolean(4);
				
				PokerPlayer player = new PokerPlayer(id, pseudo, roomType);
				player.setPerso(true);
				player.setUsed(used);
				players.add(player);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		return players;
	}
	
	/**
	 * @return all the hero pseudos of the players table
	 */
	public TotalList<PokerPlayer> getAllMyPlayers() {
		// Lists every hero pseudo in PLAYERS, with or without games and whatever its USED flag,
		// after the same id-0 "all pseudos" entry.
		TotalList<PokerPlayer> players = new TotalList<PokerPlayer>();
		{
			PokerPlayer globalPlayer = new PokerPlayer(0,
				I18NManager.getMessage("results.all_pseudos"));
			globalPlayer.setPerso(true);
			players.add(globalPlayer);
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("getActiveClientPlayers");
			
			pstmt = conn.prepareStatement("SELECT * FROM PLAYERS"+
			" WHERE PERSO=TRUE" +
				" ORDER BY PSEUDO ASC");	
				res = pstmt.executeQuery();
				while (res.next()) {
					int id = res.getInt("ID");
					String pseudo = res.getString("PSEUDO");
					RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt("SITE_ID"));
					boolean used = res.getBoolean("USED");
					PokerPlayer player = new PokerPlayer(id,pseudo,roomType);
					player.setPerso(true);
					player.setUsed(used);
					players.add(player);
				} 
		}catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		return players;
	}
	/**
	 * all of hero's pseudos that have games, with their used flag.
	 * @param sessionType
	 * @return distinct players pseudos.
	 */
	public TotalList<PokerPlayer> getUsedClientPlayers(int sessionType) {
		// Like getClientPlayers(int) but without the USED=true condition, so pseudos not flagged
		// as used are listed too, with the flag carried on each player.
		TotalList<PokerPlayer> players = new TotalList<PokerPlayer>();
		{
			PokerPlayer globalPlayer = new PokerPlayer(0,
				I18NManager.getMessage("results.all_pseudos"));
			globalPlayer.setPerso(true);
			players.add(globalPlayer);
		}
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("getActiveClientPlayers");
			
			pstmt = conn.prepareStatement("SELECT distinct PLAYERS.ID,PLAYERS.PSEUDO,PLAYERS.SITE_ID,PLAYERS.USED FROM "
					+ "PLAYERS, tournaments_v2_h" + sessionType + " WHERE PLAYERS.ID=tournaments_v2_h" + sessionType + ".player_id_t"
					+ " AND PERSO=TRUE" + " GROUP BY ID ORDER BY PSEUDO ASC");	
					res = pstmt.executeQuery();
					while (res.next()) {
						int id = res.getInt(1);
						String pseudo = res.getString(2);
						RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
						boolean used = res.getBoolean(4);
						
						PokerPlayer player = new PokerPlayer(id, pseudo, roomType);
						player.setPerso(true);
						player.setUsed(used);
						players.add(player);
					}
		}catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		
		return players;
	}
	
	
	/**
	 * @return the first matching players, empty list else
	 */
	public TotalList<PokerPlayer> searchPlayers(String search, FilterNode node) {
		// Returns at most five players whose pseudo contains the search text, ordered by pseudo. %
		// and _ in the text still act as LIKE wildcards. Every result is built with perso false
		// whatever the stored value.
		TotalList<PokerPlayer> players = new TotalList<PokerPlayer>();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("searchPlayers");
			
			pstmt = conn.prepareStatement("select ID, SITE_ID, PSEUDO from PLAYERS"
					+ " WHERE PSEUDO LIKE ? "+" GROUP BY ID ORDER BY PSEUDO ASC LIMIT 0,5");
			
			pstmt.setString(1, "%" + search + "%");
			res = pstmt.executeQuery();
			while (res.next()) {
				int id = res.getInt("ID");
				RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt("SITE_ID"));
				String pseudo = res.getString("PSEUDO");
				
				PokerPlayer p = new PokerPlayer(id, pseudo, false, roomType);
				players.add(p);
			}
			
			players.setTotal(players.size());
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		
		return players;
	}
	
	/**
	 * @param start
	 * @param limit
	 * @param perso
	 * @param search
	 * @param sort
	 * @param dir
	 * @return empty list else
	 */
	public TotalList<PokerPlayer> searchPlayers(int start, int limit, boolean perso,
		String search, String sort, String dir) {
		// Returns one page of players whose pseudo contains search and whose PERSO flag equals
		// perso, ordered by the given column and direction. The total is the page size, not the
		// number of matches: 23 matches with start 20 and limit 10 give 3 players and a total of
		// 3.
		TotalList<PokerPlayer> players = new TotalList<PokerPlayer>();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("searchPlayers");
			
			pstmt = conn.prepareStatement("select ID, SITE_ID, PSEUDO from PLAYERS"
				+ " WHERE PSEUDO LIKE ? AND PERSO=? GROUP BY ID ORDER BY " + sort + " " + direction(dir) + " LIMIT " + start + "," + limit);
			
			pstmt.setString(1, "%" + search + "%");
			pstmt.setBoolean(2, perso);
			res = pstmt.executeQuery();
			
			while (res.next()) {
				int id = res.getInt("ID");
				RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt("SITE_ID"));
				String pseudo = res.getString("PSEUDO");
				
				PokerPlayer p = new PokerPlayer(id, pseudo, false, roomType);
				players.add(p);
			}
			
			players.setTotal(players.size());
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		
		return players;
	}
	
	/**
	 * 
	 * @param hands
	 */
	public void getPlayersOfHand(List<PokerHand> hands) {
		// Fills the seated players of each hand with player id, percentage and big-blind EV from
		// the summary tables of that hand's session type; the hands are changed in place and
		// nothing is returned.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("getPlayersOfHand");
			
			for (PokerHand hand : hands) {
				// Rows are matched on hand number and site, as the same number can appear in
				// different rooms; the hero table is read first, then the opponents table.
				pstmt = conn.prepareStatement("select SEAT, PLAYER_ID, PERCENTAGE"
					+ ", BB_WON_EV from HANDS_SUMMARIES_V2_H" + hand.getSessionType() + " WHERE HAND_NUM=? AND SITE_ID=?");
					
				pstmt.setLong(1, hand.getHandNum());
				pstmt.setInt(2, hand.getRoomType().getId());
				
				res = pstmt.executeQuery();
				while (res.next()) {
					int seat = res.getInt("SEAT");
					
					PokerPlayer player = hand.getPlayer(seat);
					if (player != null) {
						player.setId(res.getInt("PLAYER_ID"));
						player.setPercentage(res.getFloat("PERCENTAGE"));
						player.setNbBbEv(res.getFloat("BB_WON_EV"));
					} else {
						// A summary row for a seat the hand has no player on is logged and
						// skipped, leaving the others filled.
						SelnolinUtils.info("Error on seat :" + seat);
					}
				}
				// Each hand prepares new statements, so the previous ones are closed first; an
				// exception stops the loop and the remaining hands stay unfilled.
				res.close();
				pstmt.close();
				
				pstmt = conn.prepareStatement("select SEAT, PLAYER_ID, PERCENTAGE"
					+ ", BB_WON_EV from HANDS_SUMMARIES_V2_O" + hand.getSessionType() + " WHERE HAND_NUM=? AND SITE_ID=?");
				pstmt.setLong(1, hand.getHandNum());
				pstmt.setInt(2, hand.getRoomType().getId());
				
				res = pstmt.executeQuery();
				while (res.next()) {
					int seat = res.getInt("SEAT");
					
					PokerPlayer player = hand.getPlayer(seat);
					if (player != null) {
						player.setId(res.getInt("PLAYER_ID"));
						player.setPercentage(res.getFloat("PERCENTAGE"));
						player.setNbBbEv(res.getFloat("BB_WON_EV"));
					} else {
						SelnolinUtils.info("Error on seat :" + seat);
					}
				}
				res.close();
				pstmt.close();
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
	}
	
	public void reloadAllMyPseudos() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		
		// Clear all pseudos
		SelnolinApplication.getParametersService().clearAllMyPseudosUsed();
		SelnolinApplication.getParametersService().clearAllMyPseudos();
		
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("reloadAllMyPseudos");
			pstmt = conn.prepareStatement("select ID, USED from PLAYERS WHERE PERSO=true");
			
			res = pstmt.executeQuery();
			while (res.next()) {
				int id = res.getInt("ID");
				// Every hero pseudo goes into the pseudo set, which getSimplePlayers and
				// getNbSimplePlayers use to tell hero ids; only those with USED also go into the
				// used set.
				SelnolinApplication.getParametersService().addMyPseudo(id);
				if (res.getBoolean("USED")) {
					SelnolinApplication.getParametersService().addMyPseudoUsed(id);
				}
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
	
	public void updatePlayerCategoryManual(int playerId, String pseudo, RoomVariables.RoomType roomType,
		int category) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("updatePlayerCategory");
			
			// The row is matched on pseudo and site, not on the playerId argument; no matching row
			// means nothing changes.
			pstmt = conn.prepareStatement("UPDATE PLAYERS SET CATEGORY_MANUAL=?"
				+ " WHERE PSEUDO=? AND SITE_ID=?");
			pstmt.setInt(1, category);
			pstmt.setString(2, pseudo);
			pstmt.setInt(3, roomType.getId());
			pstmt.executeUpdate();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
	
	public void exportPlayersCategories(StringBuffer strOutput) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			// Writes every player with non-empty notes as a pair of lines, "1>siteId,pseudo" and
			// "2->notes", between a header and an end marker, the format the load methods read
			// back.
			strOutput.append("--- NOTES PLAYERS ---" + System.getProperty("line.separator"));
			conn = SelnolinApplication.getDataRepository().getConnection("exportPlayersCategories");
			pstmt = conn.prepareStatement("SELECT * FROM PLAYERS WHERE NOTES <> ''");
			res = pstmt.executeQuery();
			
			// SITE_ID is read as a long, so it prints as a plain number such as "1>3,Bob".
			while (res.next()) {
				strOutput.append("1>" + res.getLong("SITE_ID") + "," + res.getString("PSEUDO")
					+ System.getProperty("line.separator"));
				strOutput.append("2->" + res.getString("NOTES") + System.getProperty("line.separator"));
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
	
	public void loadPlayersCategories(BufferedReader buffer) {
		Connection conn = null;
		PreparedStatement pstmtUpdate = null;
		
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("loadPlayersCategories");
			// Reads the "1>"/"2->" line pairs and writes each note to the player with that site
			// and pseudo; players not in the table are not created.
			pstmtUpdate = conn
				.prepareStatement("UPDATE PLAYERS SET NOTES=? WHERE SITE_ID=? AND PSEUDO=?");
				
			String firstLine = buffer.readLine();
			// Skip lines until the first entry
			while ((firstLine != null) && !firstLine.startsWith("1>")
				&& !firstLine.startsWith("--- END ---")) {
				firstLine = buffer.readLine();
			}
			
			// No entry
			if ((firstLine == null) || (firstLine.startsWith("--- END ---"))) {
				return;
			}
			String secondLine = buffer.readLine();
			
			int nbBatchUpdate = 0;
			while (secondLine != null) {
				// Check elements
				if (firstLine.startsWith("1>") && secondLine.startsWith("2->")) {
					// The site id is the text between "1>" and the first comma, and the pseudo is
					// everything after it, so "1>3,Bob,Jr" gives site 3 and pseudo "Bob,Jr". The
					// note is the second line after its three-character "2->" marker.
					int siteId = Integer.parseInt(firstLine.substring(2, firstLine.indexOf(",")));
					String pseudo = firstLine.substring(firstLine.indexOf(",") + 1);
					
					// Prepare Batch update
					pstmtUpdate.setString(1, secondLine.substring(3));
					pstmtUpdate.setInt(2, siteId);
					pstmtUpdate.setString(3, pseudo);
					pstmtUpdate.addBatch();
					nbBatchUpdate++;
					// Updates are sent in batches of 20; with 45 entries, batches run after 20 and
					// 40, and the last 5 go in the final batch below.
					if (nbBatchUpdate % 20 == 0) {
						pstmtUpdate.executeBatch();
						pstmtUpdate.clearBatch();
					}
				}
				
				firstLine = buffer.readLine();
				// Once the end marker is read there is no second line, which ends the loop.
				if (firstLine.startsWith("--- END ---")) {
					secondLine = null;
				} else {
					secondLine = buffer.readLine();
				}
			}
			
			// Last updates
			if (nbBatchUpdate % 20 != 0) {
				pstmtUpdate.executeBatch();
				pstmtUpdate.clearBatch();
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(pstmtUpdate);
			DbUtils.closeQuietly(conn);
		}
		
		return;
	}
	
	public List<FilterNode> getModels(int moduleInt) {
		// Builds the suggested opponent filter models for module 1 or, for any other value, module
		// 2, in a fixed order: three time models, a separator, four limit models, a separator,
		// three table-size models. A model gets state 1 only when its filter_auto key is not yet
		// stored and, for limit and table-size models, when the data contains such games.
		List<FilterNode> models = new ArrayList<FilterNode>();
		models.clear();
		if (moduleInt == 1) {
			boolean HU = false;
			boolean SH = false;
			boolean FR = false;
			boolean micro = false;
			boolean low = false;
			boolean medium = false;
			boolean high = false;
			
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			
			try {
				conn = SelnolinApplication.getDataRepository().getConnection("getModels");
				// Only distinct combinations of table size, weekday and limit are read from the
				// hero summary table, rows with currency above 0; the values only set flags.
				pstmt = conn.prepareStatement("SELECT "
					+ "NBPLAYERS, dayofweek(start_date), LIMIT_DETAILS from hands_summaries_v2_h1 where currency > 0"
					+ " GROUP BY NBPLAYERS, dayofweek(start_date), LIMIT_DETAILS");
					
				res = pstmt.executeQuery();
				while (res.next()) {
					int nbPlayers = res.getInt("NBPLAYERS");
					// Table size: 2 is heads-up, up to 6 is short-handed (smaller values
					// included), above 6 is full ring. A row with NBPLAYERS 6 and LIMIT_DETAILS 4
					// sets SH and low.
					if (nbPlayers == 2) {
						HU = true;
					} else if (nbPlayers <= 6) {
						SH = true;
					} else {
						FR = true;
					}
					
					int limit_details = res.getInt("LIMIT_DETAILS");
					// Limit groups: up to 3 micro, 4 to 5 low, 6 to 8 medium, above 8 high; these
					// match the limit_min and limit_max values of the limit models below.
					if (limit_details <= 3) {
						micro = true;
					} else if (limit_details <= 5) {
						low = true;
					} else if (limit_details <= 8) {
						medium = true;
					} else {
						high = true;
					}
				}
				
				// Model time
				FilterNode last24 = new FilterNode(1, 8, 1,
					I18NManager.getMessage("i18n_node.last_24"), "period=3\n");
				last24.setKeyModel("filter_auto.opponents.1.24");
				models.add(last24);
				// Time models depend only on whether the key was stored, as any database with
				// games can use them.
				if (!SelnolinApplication.getParametersService()
					.propertyExists("filter_auto.opponents.1.24")) {
					last24.setModelState(1);
				} else {
					last24.setModelState(0);
				}
				
				FilterNode thisMonth = new FilterNode(2, 8, 1,
					I18NManager.getMessage("i18n_node.this_month"), "period=11\n");
				thisMonth.setKeyModel("filter_auto.opponents.1.month");
				models.add(thisMonth);
				if (!SelnolinApplication.getParametersService().propertyExists(
					"filter_auto.opponents.1.month")) {
					thisMonth.setModelState(1);
				} else {
					thisMonth.setModelState(0);
				}
				
				FilterNode thisYear = new FilterNode(3, 8, 1,
					I18NManager.getMessage("i18n_node.this_year"), "period=23\n");
				thisYear.setKeyModel("filter_auto.opponents.1.year");
				models.add(thisYear);
				if (!SelnolinApplication.getParametersService().propertyExists(
					"filter_auto.opponents.1.year")) {
					thisYear.setModelState(1);
				} else {
					thisYear.setModelState(0);
				}
				
				// An empty FilterNode marks a separator between model groups.
				models.add(new FilterNode());
				
				FilterNode limitNode = new FilterNode(10, 8, 1,
					I18NManager.getMessage("filtername.opponents.tournament.micro"),
					"limit_max=3\nmin_hands=100\n");
				limitNode.setKeyModel("filter_auto.opponents.1.micro");
				models.add(limitNode);
				// The limit and table-size models all add min_hands=100 to their filter text, and
				// each is offered only if a matching game was found.
				if (micro && !SelnolinApplication.getParametersService().propertyExists(
					"filter_auto.opponents.1.micro")) {
					limitNode.setModelState(1);
				} else {
					limitNode.setModelState(0);
				}
				
				FilterNode limitNode1 = new FilterNode(11, 8, 1,
					I18NManager.getMessage("filtername.opponents.tournament.low"),
					"limit_min=4\nlimit_max=5\nmin_hands=100\n");
				limitNode1.setKeyModel("filter_auto.opponents.1.low");
				models.add(limitNode1);
				if (low && !SelnolinApplication.getParametersService().propertyExists(
					"filter_auto.opponents.1.low")) {
					limitNode1.setModelState(1);
				} else {
					limitNode1.setModelState(0);
				}
				
				FilterNode limitNode2 = new FilterNode(12, 8, 1,
					I18NManager.getMessage("filtername.opponents.tournament.medium"),
					"limit_min=6\nlimit_max=8\nmin_hands=100\n");
				limitNode2.setKeyModel("filter_auto.opponents.1.medium");
				models.add(limitNode2);
				if (medium && !SelnolinApplication.getParametersService().propertyExists(
					"filter_auto.opponents.1.medium")) {
					limitNode2.setModelState(1);
				} else {
					limitNode2.setModelState(0);
				}
				

				FilterNode limitNode3 = new FilterNode(13, 8, 1,
						I18NManager.getMessage("filtername.opponents.tournament.high"),
						"limit_min=9\nmin_hands=100\n");
					limitNode3.setKeyModel("filter_auto.opponents.1.high");
					
					models.add(limitNode3);
					if (high && !SelnolinApplication.getParametersService().propertyExists(
						"filter_auto.opponents.1.high")) {
						limitNode3.setModelState(1);
					} else {
						limitNode3.setModelState(0);
					}
				
				models.add(new FilterNode());
				
				FilterNode huNode = new FilterNode(2,
					8, 1,
					I18NManager.getMessage("filtername.opponents.tournament.HU"),
					"nbplayers_max=2\nmin_hands=100\n");
				huNode.setKeyModel("filter_auto.opponents.1.HU");
				models.add(huNode);
				if (HU && !SelnolinApplication.getParametersService()
					.propertyExists("filter_auto.opponents.1.HU")) {
					huNode.setModelState(1);
				} else {
					huNode.setModelState(0);
				}
				
				FilterNode shNode = new FilterNode(4,
					8, 1,
					I18NManager.getMessage("filtername.opponents.tournament.SH"),
					"nbplayers_min=3\nnbplayers_max=6\nmin_hands=100\n");
				shNode.setKeyModel("filter_auto.opponents.1.SH");
				models.add(shNode);
				if (SH && !SelnolinApplication.getParametersService()
					.propertyExists("filter_auto.opponents.1.SH")) {
					shNode.setModelState(1);
				} else {
					shNode.setModelState(0);
				}
				
				FilterNode frNode = new FilterNode(5,
					8, 1,
					I18NManager.getMessage("filtername.opponents.tournament.FR"),
					"nbplayers_min=7\nmin_hands=100\n");
				frNode.setKeyModel("filter_auto.opponents.1.FR");
				models.add(frNode);
				if (FR && !SelnolinApplication.getParametersService()
					.propertyExists("filter_auto.opponents.1.FR")) {
					frNode.setModelState(1);
				} else {
					frNode.setModelState(0);
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		} else {
			boolean HU = false;
			boolean SH = false;
			boolean FR = false;
			boolean micro = false;
			boolean low = false;
			boolean medium = false;
			boolean high = false;
			
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			
			try {
				conn = SelnolinApplication.getDataRepository().getConnection("getModels");
				pstmt = conn.prepareStatement("SELECT "
					+ "NBPLAYERS, dayofweek(start_date), LIMIT_DETAILS from hands_summaries_v2_h2 where currency > 0"
					+ " GROUP BY NBPLAYERS, dayofweek(start_date), LIMIT_DETAILS");
				// The cash module repeats the same scan and model list on hands_summaries_v2_h2,
				// with module 2 in the nodes, the filter_auto.opponents.2 keys and the cashgame
				// message keys.
				res = pstmt.executeQuery();
				while (res.next()) {
					int nbPlayers = res.getInt("NBPLAYERS");
					if (nbPlayers == 2) {
						HU = true;
					} else if (nbPlayers <= 6) {
						SH = true;
					} else {
						FR = true;
					}
					
					int limit_details = res.getInt("LIMIT_DETAILS");
					if (limit_details <= 3) {
						micro = true;
					} else if (limit_details <= 5) {
						low = true;
					} else if (limit_details <= 8) {
						medium = true;
					} else {
						high = true;
					}
				}
				
				// Model time
				FilterNode last24 = new FilterNode(1, 8, 2,
					I18NManager.getMessage("i18n_node.last_24"), "period=3\n");
				last24.setKeyModel("filter_auto.opponents.2.24");
				models.add(last24);
				if (!SelnolinApplication.getParametersService()
					.propertyExists("filter_auto.opponents.2.24")) {
					last24.setModelState(1);
				} else {
					last24.setModelState(0);
				}
				FilterNode thisMonth = new FilterNode(2, 8, 2,
					I18NManager.getMessage("i18n_node.this_month"), "period=11\n");
				thisMonth.setKeyModel("filter_auto.opponents.2.month");
				models.add(thisMonth);
				if (!SelnolinApplication.getParametersService().propertyExists(
					"filter_auto.opponents.2.month")) {
					thisMonth.setModelState(1);
				} else {
					thisMonth.setModelState(0);
				}
				FilterNode thisYear = new FilterNode(3, 8, 2,
					I18NManager.getMessage("i18n_node.this_year"), "period=23\n");
				thisYear.setKeyModel("filter_auto.opponents.2.year");
				models.add(thisYear);
				if (!SelnolinApplication.getParametersService().propertyExists(
					"filter_auto.opponents.2.year")) {
					thisYear.setModelState(1);
				} else {
					thisYear.setModelState(0);
				}
				models.add(new FilterNode());
				FilterNode limitNode = new FilterNode(10, 8, 2,
					I18NManager.getMessage("filtername.opponents.cashgame.micro"),
					"limit_max=3\nmin_hands=100\n");
				limitNode.setKeyModel("filter_auto.opponents.2.micro");
				models.add(limitNode);
				if (micro && !SelnolinApplication.getParametersService().propertyExists(
					"filter_auto.opponents.2.micro")) {
					limitNode.setModelState(1);
				} else {
					limitNode.setModelState(0);
				}
				FilterNode limitNode1 = new FilterNode(11, 8, 2,
					I18NManager.getMessage("filtername.opponents.cashgame.low"),
					"limit_min=4\nlimit_max=5\nmin_hands=100\n");
				limitNode1.setKeyModel("filter_auto.opponents.2.low");
				models.add(limitNode1);
				if (low && !SelnolinApplication.getParametersService().propertyExists(
					"filter_auto.opponents.2.low")) {
					limitNode1.setModelState(1);
				} else {
					limitNode1.setModelState(0);
				}
				FilterNode limitNode2 = new FilterNode(12, 8, 2,
					I18NManager.getMessage("filtername.opponents.cashgame.medium"),
					"limit_min=6\nlimit_max=8\nmin_hands=100\n");
				limitNode2.setKeyModel("filter_auto.opponents.2.medium");
				models.add(limitNode2);
				if (medium && !SelnolinApplication.getParametersService().propertyExists(
					"filter_auto.opponents.2.medium")) {
					limitNode2.setModelState(1);
				} else {
					limitNode2.setModelState(0);
				}
				FilterNode limitNode3 = new FilterNode(13, 8, 2,
						I18NManager.getMessage("filtername.opponents.cashgame.high"),
						"limit_min=9\nmin_hands=100\n");
						limitNode3.setKeyModel("filter_auto.opponents.2.high");
						models.add(limitNode3);
						if (high && !SelnolinApplication.getParametersService().propertyExists(
							"filter_auto.opponents.2.high")) {
							limitNode3.setModelState(1);
						} else {
							limitNode3.setModelState(0);
						}
				models.add(new FilterNode());
				FilterNode huNode = new FilterNode(2,
					8, 2, I18NManager.getMessage("filtername.opponents.cashgame.HU"),
					"nbplayers_max=2\nmin_hands=100\n");
				huNode.setKeyModel("filter_auto.opponents.2.HU");
				models.add(huNode);
				if (HU && !SelnolinApplication.getParametersService()
					.propertyExists("filter_auto.opponents.2.HU")) {
					huNode.setModelState(1);
				} else {
					huNode.setModelState(0);
				}
				FilterNode shNode = new FilterNode(4,
					8, 2, I18NManager.getMessage("filtername.opponents.cashgame.SH"),
					"nbplayers_min=3\nnbplayers_max=6\nmin_hands=100\n");
				shNode.setKeyModel("filter_auto.opponents.2.SH");
				models.add(shNode);
				if (SH && !SelnolinApplication.getParametersService()
					.propertyExists("filter_auto.opponents.2.SH")) {
					shNode.setModelState(1);
				} else {
					shNode.setModelState(0);
				}
				FilterNode frNode = new FilterNode(5,
					8, 2, I18NManager.getMessage("filtername.opponents.cashgame.FR"),
					"nbplayers_min=7\nmin_hands=100\n");
				frNode.setKeyModel("filter_auto.opponents.2.FR");
				models.add(frNode);
				if (FR && !SelnolinApplication.getParametersService()
					.propertyExists("filter_auto.opponents.2.FR")) {
					frNode.setModelState(1);
				} else {
					frNode.setModelState(0);
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		}
		
		return models;
	}

	public void updatePlayerNotes(PokerPlayer player, String notes) {
		// Looks the player up by pseudo and room, stores the found id on the object, then writes
		// the notes by id; with no matching row neither the id nor the database changes.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("updatePlayerNotes");
			pstmt = conn.prepareStatement("SELECT ID"
				+ " FROM PLAYERS"
				+ " WHERE PSEUDO=? AND SITE_ID=?");
			pstmt.setString(1, player.getPseudo());
			pstmt.setInt(2, player.getRoomType().getId());
			res = pstmt.executeQuery();
			boolean exists = res.next();
			
			if (exists) {
				int id = res.getInt(1);
				player.setId(id);
				// The lookup statement is closed before pstmt is reused for the update, so only
				// the update is left for the finally block to close.
				res.close();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE PLAYERS"
					+ " SET NOTES=? WHERE ID=?");
				pstmt.setString(1, notes);
				pstmt.setInt(2, player.getId());
				pstmt.executeUpdate();
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
	
	public void exportPlayersNotes(StringBuffer strOutput) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			// Writes the same "1>siteId,pseudo" / "2->notes" pairs as exportPlayersCategories,
			// read back by loadPlayersNotes.
			strOutput.append("--- NOTES PLAYERS ---" + System.getProperty("line.separator"));
			conn = SelnolinApplication.getDataRepository().getConnection("exportPlayersNotes");
			pstmt = conn.prepareStatement("SELECT * FROM PLAYERS"
				+ " WHERE NOTES <> ''");
			res = pstmt.executeQuery();
			
			while (res.next()) {
				strOutput.append("1>" + res.getLong("SITE_ID") + "," + res.getString("PSEUDO")
					+ System.getProperty("line.separator"));
				strOutput.append("2->" + res.getString("NOTES") + System.getProperty("line.separator"));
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
	
	public void loadPlayersNotes(HashMap<String, String> notesCache, BufferedReader buffer) {
		Connection conn = null;
		PreparedStatement pstmtUpdate = null;
		
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("loadPlayersNotes");
			// Reads the same line pairs as loadPlayersCategories and writes the notes in batches
			// of 20, also putting each note in notesCache under a "siteId_pseudo" key such as
			// "3_Bob".
			pstmtUpdate = conn
				.prepareStatement("UPDATE PLAYERS SET NOTES=? WHERE SITE_ID=? AND PSEUDO=?");
				
			String firstLine = buffer.readLine();
			// Skip lines until the first entry
			while ((firstLine != null) && !firstLine.startsWith("1>")
				&& !firstLine.startsWith("--- END ---")) {
				firstLine = buffer.readLine();
			}
			
			// No entry
			if ((firstLine == null) || (firstLine.startsWith("--- END ---"))) {
				return;
			}
			String secondLine = buffer.readLine();
			
			int nbBatchUpdate = 0;
			while (secondLine != null) {
				// Check elements
				if (firstLine.startsWith("1>") && secondLine.startsWith("2->")) {
					int siteId = Integer.parseInt(firstLine.substring(2, firstLine.indexOf(",")));
					String pseudo = firstLine.substring(firstLine.indexOf(",") + 1);
					String notes = secondLine.substring(3);
					
					String key = siteId + "_" + pseudo;
					// The cache entry is made before its batch is sent, so it holds notes even if
					// a later batch fails.
					notesCache.put(key, notes);
					
					// Prepare Batch update
					pstmtUpdate.setString(1, notes);
					pstmtUpdate.setInt(2, siteId);
					pstmtUpdate.setString(3, pseudo);
					pstmtUpdate.addBatch();
					nbBatchUpdate++;
					if (nbBatchUpdate % 20 == 0) {
						pstmtUpdate.executeBatch();
						pstmtUpdate.clearBatch();
					}
				}
				
				firstLine = buffer.readLine();
				if (firstLine.startsWith("--- END ---")) {
					secondLine = null;
				} else {
					secondLine = buffer.readLine();
				}
			}
			
			// Last updates
			if (nbBatchUpdate % 20 != 0) {
				pstmtUpdate.executeBatch();
				pstmtUpdate.clearBatch();
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(pstmtUpdate);
			DbUtils.closeQuietly(conn);
		}
		
		return;
	}
	
	public void bookmarkPlayer(SimplePokerPlayer player) {
		// Writes the player's current bookmark flag to BOOKMARK_P by id; the flag has to be set on
		// the object before the call.
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection(
				"SelnolinApplication.getSessionsService().updateTournament");
			pstmt = conn.prepareStatement("UPDATE PLAYERS SET BOOKMARK_P=? WHERE ID=?");
			pstmt.setBoolean(1, player.isBookmark());
			pstmt.setInt(2, player.getId());
			SelnolinUtils.error("PLAYER ID=" + player.getId() + ", bookmarked=" + player.isBookmark());
			pstmt.executeUpdate();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
	
	public void updatePlayerPerso(PokerPlayer player) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("updatePlayerPerso");
			// Both flags are written as true whatever the object holds, making the player a used
			// hero pseudo; the in-memory pseudo sets are not changed here.
			pstmt = conn.prepareStatement("UPDATE PLAYERS SET PERSO=?,USED=? WHERE ID=?");
			pstmt.setBoolean(1, true);
			pstmt.setBoolean(2, true);
			pstmt.setInt(3, player.getId());
			pstmt.executeUpdate();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
	
	public void deleteUnusedPlayer(PokerPlayer player) {
		// Deletes the PLAYERS row with the player's id; nothing here checks the USED flag.
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("updatePlayerPerso");
			pstmt = conn.prepareStatement("DELETE FROM PLAYERS WHERE ID=?");
			pstmt.setInt(1, player.getId());
			pstmt.execute();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
	
	public void updatePlayersUsed(List<PokerPlayer> players) {
		// Writes each player's USED flag by id in one batch, using a single prepared statement for
		// the whole list.
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("updatePlayerUsed");
			pstmt = conn.prepareStatement("UPDATE PLAYERS SET "
				+ "USED=?"
				+ " WHERE ID=?");
			for (PokerPlayer player : players) {
				pstmt.setBoolean(1, player.isUsed());
				pstmt.setInt(2, player.getId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * Update the view date for tagging as a recently viewed player
	 * 
	 * @param playerId
	 */
	public void recentViewPlayer(int playerId) {
		// Sets VIEW_DATE_P to the database time so the player_recent_views filter in
		// setWherePlayers picks the player up. Any failure is ignored without logging.
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("recentView");
			pstmt = conn.prepareStatement("UPDATE "
				+ "PLAYERS SET "
				+ "VIEW_DATE_P=NOW()"
				+ " WHERE ID=?");
			
			int k = 0;
			pstmt.setInt(++k, playerId);
			
			pstmt.executeUpdate();
			pstmt.close();
		} catch (Exception ignored) {
		} finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
	
	public List<String> getAllPseudoNames(RoomVariables.RoomType roomType) {
		// Returns the pseudo strings of all hero players in one room, in database order; the list
		// is empty when none exist or the query fails.
		List<String> pseudos = new ArrayList<String>();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("reloadAllMyPseudos");
			pstmt = conn.prepareStatement("select PSEUDO from PLAYERS"
				+ " WHERE PERSO=true AND SITE_ID=?");
			
			pstmt.setInt(1, roomType.getId());
			
			res = pstmt.executeQuery();
			while (res.next()) {
				String pseudo = res.getString("PSEUDO");
				pseudos.add(pseudo);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		
		return pseudos;
	}
	
	/**
	 * Auto-insert a pseudo if not exists
	 * 
	 * @param pseudo
	 */
	public void createPseudo(String pseudo, RoomVariables.RoomType roomType) {
		// Adds the pseudo as a used hero player of the room if no player of that site and pseudo
		// exists; an existing row, hero or not, is left unchanged.
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtSelectPlayer = null;
		
		ResultSet res = null;
		
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("createPseudo");
			
			pstmtSelectPlayer = conn.prepareStatement("SELECT ID, PERSO"
				+ " FROM PLAYERS WHERE SITE_ID=? AND PSEUDO=?");
			pstmt = conn.prepareStatement("INSERT INTO PLAYERS"
				+ " (SITE_ID,PSEUDO,PERSO,USED,NOTES) VALUES (?,?,?,?,?)",
				Statement.RETURN_GENERATED_KEYS);
				
			pstmtSelectPlayer.setInt(1, roomType.getId());
			pstmtSelectPlayer.setString(2, pseudo);
			
			res = pstmtSelectPlayer.executeQuery();
			// Only a new row updates the in-memory sets, with the generated id going into both the
			// pseudo and the used pseudo sets.
			if (!res.next()) {
				res.close();
				
				// no player
				int k = 0;
				pstmt.setInt(++k, roomType.getId());
				pstmt.setString(++k, pseudo);
				pstmt.setBoolean(++k, true);
				pstmt.setBoolean(++k, true);
				pstmt.setString(++k, "");
				pstmt.execute();
				
				res = pstmt.getGeneratedKeys();
				if (res.next()) {
					// add it
					int id = res.getInt(1);
					SelnolinApplication.getParametersService().addMyPseudo(id);
					SelnolinApplication.getParametersService().addMyPseudoUsed(id);
				}
				res.close();
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			
			// After a logged failure the data repository is asked to repair the players table.
			SelnolinApplication.getDataRepository().repairTable("players");
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(pstmtSelectPlayer);
			DbUtils.closeQuietly(conn);
		}
	}
	/**
	 * Maps every player id to its alias, so all players of one alias share the same PseudoAlias
	 * object; filled by initAliases and updateAliases, read by getAliases(int) and getAlias.
	 */
	private HashMap<Integer, PseudoAlias> allAliases = new HashMap<Integer, PseudoAlias>();
	
	public void initAliases() {
		// Rebuilds the map from the database, hero aliases first and then opponent aliases; a
		// player in both ends up mapped to the opponent alias, as later puts replace earlier ones.
		allAliases.clear();
		
		// Put client aliases in map
		for (PseudoAlias alias : getAliases(true)) {
			for (SimplePokerPlayer player : alias.getPlayers()) {
				allAliases.put(player.getId(), alias);
			}
		}
		
		// Put opponents aliases in map
		for (PseudoAlias alias : getAliases(false)) {
			for (SimplePokerPlayer player : alias.getPlayers()) {
				allAliases.put(player.getId(), alias);
			}
		}
	}
	
	public List<Integer> getAliases(int playerId) {
		// Returns the ids of every player in the same alias as playerId, itself included: if 7 and
		// 12 share an alias, getAliases(7) returns [7, 12]. A player without an alias gives an
		// empty list.
		List<Integer> ids = new ArrayList<Integer>();
		if (allAliases.containsKey(playerId)) {
			for (SimplePokerPlayer p : allAliases.get(playerId).getPlayers()) {
				ids.add(p.getId());
			}
		}
		return ids;
	}
	
	public PseudoAlias getAlias(int aliasId) {
		// Scans the map values, where an alias appears once per player, and returns the first
		// alias with that id; with no match it returns a new alias of id 0 and hero true, never
		// null.
		for (PseudoAlias alias : allAliases.values()) {
			if (alias.getId() == aliasId) {
				return alias;
			}
		}
		return new PseudoAlias(0, null, true);
	}
	
	/**
	 * Loads the aliases with their players from the database
	 *  
	 * @param hero
	 * @return
	 */
	public Collection<PseudoAlias> getAliases(boolean hero) {
		// Loads hero or opponent aliases in two steps: the ALIASES rows, then each alias's linked
		// player ids. Player ids whose getPlayer lookup gives null are left out, and each added
		// player gets the hero flag as its perso value.
		HashMap<Integer, PseudoAlias> aliases = new HashMap<Integer, PseudoAlias>();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("getAliases");
			// Basics
			pstmt = conn.prepareStatement("select ID,PSEUDO from ALIASES"
				+ " WHERE HERO=?");
			pstmt.setBoolean(1, hero);
			res = pstmt.executeQuery();
			while (res.next()) {
				int id = res.getInt(1);
				String pseudo = res.getString(2);
				
				// The map is keyed by alias id so each link row can find its alias.
				PseudoAlias alias = new PseudoAlias(id, pseudo, hero);
				aliases.put(id, alias);
			}
			res.close();
			pstmt.close();
			
			pstmt = conn.prepareStatement("select * from ALIASES_IDS"
				+ " WHERE ALIAS_ID=?");
			
			for (int aliasId : aliases.keySet()) {
				pstmt.setInt(1, aliasId);
				res = pstmt.executeQuery();
				while (res.next()) {
					int playerId = res.getInt("PLAYER_ID");
					
					PseudoAlias alias = aliases.get(aliasId);
					// getPlayer opens a connection of its own for each linked player while this
					// one stays open.
					PokerPlayer player = getPlayer(playerId);
					if (player != null) {
						alias.addPlayer(new SimplePokerPlayer(playerId, player.getPseudo(), hero,
							player.getRoomType().getId()));
					}
				}
				res.close();
			}
			pstmt.close();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		
		return aliases.values();
	}
	
	public void updateAliases(Collection<PseudoAlias> aliases) {
		// Delete the aliases that are not among the existing ones with players
		List<Integer> existingIds = new ArrayList<Integer>();
		for (PseudoAlias alias : aliases) {
			// An alias with an id but no players is left out of the kept ids, so it is deleted; an
			// id-0 alias without players is never created.
			if ((alias.getId() != 0) && !alias.getPlayers().isEmpty()) {
				existingIds.add(alias.getId());
			}
		}
		deleteOtherAliases(existingIds);
		
		// Update or create alias
		for (PseudoAlias alias : aliases) {
			// New aliases (id 0) are inserted and get their generated id; existing ones are
			// renamed and get their player links rewritten.
			if ((alias.getId() == 0) && !alias.getPlayers().isEmpty()) {
				// Create it
				createAlias(alias);
			} else if (!alias.getPlayers().isEmpty()) {
				// Update
				updateAlias(alias);
			}
		}
		
		// Update map
		allAliases.clear();
		// Put aliases in map
		for (PseudoAlias alias : aliases) {
			for (SimplePokerPlayer player : alias.getPlayers()) {
				allAliases.put(player.getId(), alias);
			}
		}
	}
	
	public void deleteOtherAliases(List<Integer> ids) {
		// Removes every alias whose id is not in ids, link rows first and then the aliases; an
		// empty list truncates both tables. Failures are logged and a repair of the players table
		// is requested.
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("deleteOtherAliases");
			if (ids.isEmpty()) {
				pstmt = conn.prepareStatement("TRUNCATE TABLE ALIASES_IDS");
				pstmt.execute();
				pstmt.close();
				
				pstmt = conn.prepareStatement("TRUNCATE TABLE ALIASES");
				pstmt.execute();
				pstmt.close();
			} else {
				// Delete in ALIASES_IDS
				pstmt = conn.prepareStatement("DELETE FROM ALIASES_IDS"
					+ " WHERE ALIAS_ID NOT IN (" + Joiner.on(',').join(ids) + ")");
				pstmt.execute();
				pstmt.close();
				// Delete in ALIASES
				pstmt = conn.prepareStatement("DELETE FROM ALIASES WHERE ID NOT IN ("
					+ Joiner.on(',').join(ids) + ")");
				pstmt.execute();
				pstmt.close();
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			SelnolinApplication.getDataRepository().repairTable("players");
		} finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * Inserts the alias, stores its generated id on the object, then inserts one link row per
	 * player under that id. If no key is returned the id keeps its old value and the links use it.
	 */
	public void createAlias(PseudoAlias alias) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("createAlias");
			// Alias
			pstmt = conn.prepareStatement(
				"INSERT INTO ALIASES (PSEUDO,HERO)"
				+ " VALUES (?,?)", Statement.RETURN_GENERATED_KEYS);
			int k = 0;
			pstmt.setString(++k, alias.getPseudo());
			pstmt.setBoolean(++k, alias.isHero());
			pstmt.execute();
			res = pstmt.getGeneratedKeys();
			if (res.next()) {
				int id = res.getInt(1);
				alias.setId(id);
			}
			res.close();
			pstmt.close();
			
			// Alias IDS
			pstmt = conn.prepareStatement(
				"INSERT INTO ALIASES_IDS (ALIAS_ID,PLAYER_ID)"
				+ " VALUES (?,?)", Statement.RETURN_GENERATED_KEYS);
			for (SimplePokerPlayer player : alias.getPlayers()) {
				k = 0;
				pstmt.setInt(++k, alias.getId());
				pstmt.setInt(++k, player.getId());
				pstmt.execute();
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
	}
	
	/**
	 * Renames the alias, deletes all its player links and inserts the current ones, so the links
	 * afterwards are exactly the alias's player list.
	 */
	public void updateAlias(PseudoAlias alias) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("createAlias");
			
			// Update Alias
			pstmt = conn.prepareStatement("UPDATE ALIASES SET PSEUDO=?"
				+ " WHERE ID=?");
			int k = 0;
			pstmt.setString(++k, alias.getPseudo());
			pstmt.setInt(++k, alias.getId());
			pstmt.execute();
			
			// Delete players from alias
			pstmt = conn.prepareStatement("DELETE FROM ALIASES_IDS WHERE ALIAS_ID=?");
			k = 0;
			pstmt.setInt(++k, alias.getId());
			pstmt.execute();
			pstmt.close();
			
			// Add players to alias
			pstmt = conn.prepareStatement(
				"INSERT INTO ALIASES_IDS (ALIAS_ID,PLAYER_ID)"
				+ " VALUES (?,?)", Statement.RETURN_GENERATED_KEYS);
			for (SimplePokerPlayer player : alias.getPlayers()) {
				k = 0;
				pstmt.setInt(++k, alias.getId());
				pstmt.setInt(++k, player.getId());
				pstmt.execute();
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
	}
}
