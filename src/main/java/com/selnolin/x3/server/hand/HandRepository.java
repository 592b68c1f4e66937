package com.selnolin.x3.server.hand;

import com.google.api.client.util.Joiner;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.SimplePokerHand;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.FilterRepository;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

/**
 * Repository for hand lookups against the database: cleaning up orphaned hand rows,
 * listing hands for a filter, collecting hand ids, and tracking the current session.
 */
public class HandRepository implements StatisticVariables, MysqlVariables, ResultsVariables, FilterVariables {

	/**
	 * Default constructor
	 */
	public HandRepository() {
		SelnolinUtils.info(this.getClass().getName() + " created");
	}

	/**
	 * List of tournament names for hand reports
	 */
	private Hashtable<Integer, String> tournamentNames = new Hashtable<>();

	/**
	 * This method removes hands which don't have any referencing tournament
	 * More exactly, it removes all the hands which referenced tournaments no more
	 * exist
	 */
	public void checkLostHands()
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;

		try {
			conn = SelnolinApplication.getDataRepository().getConnection("checkLostHands");
			// This loops over four table pairs, hands_summaries_v2_o1 to _h2, each checked against
			// the tournaments_v2 table with the same suffix.
			String[] ohs = new String[] { "o", "h" };
			for (String oh : ohs) {
				for (int type = 1; type <= 2; type++) {
					String handsTable = "hands_summaries_v2_" + oh + type;
					List<Long> lostGames = new ArrayList<>();
					pstmt = conn.prepareStatement(
							"select lost.TOURNAMENT_ID from (select distinct TOURNAMENT_ID from `" + handsTable
							+ "`) lost left join `tournaments_v2_" + oh + type + "` games" +
									" on games.ID_T = lost.TOURNAMENT_ID" +
									" where games.ID_T is null");
					res = pstmt.executeQuery();
					while (res.next()) {
						long gameId = res.getLong(1);
						// A null TOURNAMENT_ID also finds no matching tournament in the join. It
						// is skipped so that it never reaches the IN list.
						if (!res.wasNull()) {
							lostGames.add(gameId);
						}
					}
					// The result set and statement are closed here because pstmt is reassigned
					// next. The finally block only closes the last one assigned.
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(pstmt);
					int deleted = 0;
					// Delete in batches of 500 ids
					for (int start = 0; start < lostGames.size(); start += 500) {
						pstmt = conn.prepareStatement(
								"delete from `" + handsTable + "` where TOURNAMENT_ID in (" +	
										Joiner.on(',').join(lostGames.subList(start,
												Math.min(start + 500, lostGames.size())))
										+ ")");
						deleted += pstmt.executeUpdate();
						DbUtils.closeQuietly(pstmt);
					}
					if (deleted > 0) {
						SelnolinUtils.info("checkLostHands: " + deleted + " hands of " + lostGames.size()
						+ " games that no longer exist deleted from " + handsTable);
					}
				}
			}
		} catch (Exception e) {
			// Any failure is only logged, and the tables not yet visited are left unchecked.
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
	}

	/**
	 * Get the hands from the filter of game game and the currencies list
	 * 
	 * @param currentNode the filter node
	 * @param game        the game, may be null
	 * @param playerId    the player id, 0 for the hero
	 * @param order       the field used in the order by
	 * @param direction   the direction used in the order by
	 * @return the list of summaries
	 */
	@SuppressWarnings("boxing")
	public TotalList<SimplePokerHand> getHandList(final FilterNode currentNode, PokerGame game, int playerId,
			String order,
			String direction)
	{
		TotalList<SimplePokerHand> hands = new TotalList<>();
		// Before the application is initialized, an empty list is returned without touching the
		// database.
		if (!SelnolinApplication.getApplicationService().isInited())
			return hands;

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;

		try {
			conn = SelnolinApplication.getDataRepository().getConnection("hands.getHandsList");
			String selectSQL = "select sql_no_cache hands.ID, hands.HAND_ID, hands.PLAYER_ID";
			// The hands are hero data for player 0 or for any id among the player's own pseudos.
			boolean isHero = playerId == 0
					|| SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId);
			pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, selectSQL, "", currentNode,
					game, order, direction, playerId, false, false, "getHandList");
			res = pstmt.executeQuery();
			int index = 0;
			while (res.next()) {
				SimplePokerHand summary = new SimplePokerHand();
				summary.setUniqueId(res.getLong("ID"));
				summary.setId(res.getInt("HAND_ID"));
				summary.setPlayerId(res.getInt("PLAYER_ID"));
				summary.setModule(currentNode.getModule());
				summary.setHeroData(isHero);
				hands.add(summary);
				// Only the first hands are initialized right away
				if (++index < 50)
					summary.init();
			}
		} catch (Exception e) {
			// On failure, the hands read so far are still returned.
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}

		return hands;
	}

	/**
	 * Get all hands ids from the filter of game game and the currencies list
	 * 
	 * @param currentNode the current node
	 * @param game        the game
	 * @param playerId    the player id
	 * @param order       the field used in the order by
	 * @param direction   the direction used in the order by
	 * @return the list of all the hands ids
	 */
	public TotalList<Integer> getAllResultsHandIds(FilterNode currentNode, PokerGame game, int playerId, String order,
			String direction)
	{
		TotalList<Integer> handsIds = new TotalList<>();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;

		try {
			String selectSQL = "select sql_no_cache HAND_ID";
			conn = SelnolinApplication.getDataRepository().getConnection("getAllResultsHandsIds");
			pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, selectSQL, "", currentNode,
					game, order, direction, playerId, false, false, "getAllResultsHandIds");
			res = pstmt.executeQuery();
			while (res.next()) {
				int id = res.getInt("HAND_ID");
				handsIds.add(id);
			}
			res.close();
			pstmt.close();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}

		return handsIds;
	}

	/**
	 * This is the vitual game representing the current session
	 */
	private PokerGame currentSession = new PokerGame("current");

	/**
	 * Get this virtual game
	 * 
	 * @return a game
	 */
	public PokerGame getCurrentSession()
	{
		// Currency and session id are refreshed on every call. The same shared instance is
		// returned, so earlier holders see the new values.
		currentSession.setCurrency(SelnolinApplication.getParametersService().getReferenceCurrency());
		currentSession.setGameSessionId(SelnolinApplication.getGameRepository().getCurrentGameSessionId());
		return currentSession;
	}

	/**
	 * Short name for groupby fields
	 * 
	 * @param groupByText
	 *            the group by text, possibly qualified by a table name
	 * @return the groupByText unchanged if it starts with a parenthesis, otherwise the part after the last dot
	 */
	private static String getGroupByLabel(String groupByText)
	{
		if (groupByText.startsWith("("))
			return groupByText;
		// For example, "hands.PLAYER_ID" gives "PLAYER_ID". Text with no dot is returned whole,
		// since lastIndexOf gives -1.
		return groupByText.substring(groupByText.lastIndexOf(".") + 1);
	}

}
