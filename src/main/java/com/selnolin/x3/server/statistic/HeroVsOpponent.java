/*
 * Finds the seated opponent with the most recorded hands in a game's latest hand, and builds a SQL
 * filter that limits one player's hand ids to the newest MAX_HANDS. Both read from the
 * hands_summaries_V2_O table of the session-type module. Each result is kept in a small static,
 * insertion-ordered map that drops its oldest entry once full, so repeated calls skip the
 * database. Cache reads and writes lock on the map itself, while the queries run outside the lock.
 */
package com.selnolin.x3.server.statistic;

import com.google.api.client.util.Joiner;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

/**
 *
 * Cache for the opponent with the highest hands count shared with the hero,
 * and for the hand ids of a player.
 *
 */
public final class HeroVsOpponent
{

	/**
	 * Row limit of the hand-id query in getSqlHands, so a filter lists at most 40000 ids.
	 */
	public static final int MAX_HANDS = 40000;

	/**
	 * duration during which the cached hand ids are reused
	 */
	private static final long KEEP_MILLIS = 30000;

	/**
	 * Opponent ids keyed by game id, session type and last hand number; a -1 reached through the
	 * query path is stored too, so it is not looked up again for the same hand.
	 */
	private static final Map<String, Integer> opponents = new LinkedHashMap<String, Integer>()
	{
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest)
		{
			// Insertion order is kept, so the 51st distinct key evicts the earliest one, capping
			// the cache at 50 entries.
			return size() > 50;
		}
	};

	/** hand ids of each player, reloaded after KEEP_MILLIS */
	private static final Map<String, Object[]> hands = new LinkedHashMap<String, Object[]>()
	{
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest)
		{
			// Each value is {insert time as Long, comma-joined ids}; beyond 20 keys the oldest
			// entry is dropped.
			return size() > 20;
		}
	};

	private HeroVsOpponent()
	{
	}

	/**
	 * @return the player id of the opponent who shares the most hands with the
	 * hero, -1 if there is no such opponent.
	 */
	public static int getMostHandsOpponent(PokerGame game)
	{
		if (game == null || game.getLastHand() == null || game.getLastHand().getHero() == null)
		{
			return -1;
		}
		// Keying on the last hand number makes each new hand in the same game trigger a fresh
		// lookup.
		String key = game.getId() + "_" + game.getSessionType() + "_" + game.getLastHand().getHandNum();
		synchronized (opponents)
		{
			if (opponents.containsKey(key))
			{
				return opponents.get(key);
			}
		}
		String hero = game.getLastHand().getHero().getPseudo();
		Map<Integer, String> seated = new LinkedHashMap<Integer, String>();
		for (PokerPlayer player : game.getLastHand().getPlayers())
		{
			// Excluded are the hero, players without a pseudo, unknown players (id 0 or less) and
			// the user's own pseudos; the LinkedHashMap keeps seat order for the tie-break below.
			if (player.getPseudo() != null && !player.getPseudo().equals(hero))
			{
				int id = SelnolinApplication.getPlayerService().getPlayerId(player.getPseudo(), game.getRoomType());
				if (id > 0 && !SelnolinApplication.getParametersService().getAllMyPseudos().contains(id))
				{
					seated.put(id, player.getPseudo());
				}
			}
		}
		if (seated.isEmpty())
		{
			return -1;
		}

		int module = game.getSessionType();
		String ids = Joiner.on(',').join(seated.keySet());
		// Play money and FPP games match their currency exactly; any other game counts every
		// currency from EURO upward.
		String currency = game.getMoney() == PokerVariables.Money.PLAYMONEY
				? "CURRENCY=" + PokerVariables.Currency.PLAYMONEY
				: game.getMoney() == PokerVariables.Money.FPP ? "CURRENCY=" + PokerVariables.Currency.FPP
				: "CURRENCY>=" + PokerVariables.Currency.EURO;
		String sql = "SELECT PLAYER_ID, COUNT(*) FROM hands_summaries_V2_O" + module
				+ " WHERE PLAYER_ID IN (" + ids + ")"
				+ " AND " + currency
				+ " AND VARIANT=" + game.getGameVariant().getId()
				+ " GROUP BY PLAYER_ID";
		Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try
		{
			conn = SelnolinApplication.getDataRepository().getConnection("HeroVsOpponent.getMostHandsOpponent");
			pstmt = conn.prepareStatement(sql);
			res = pstmt.executeQuery();
			// A failed query leaves counts empty, so the method then returns and caches -1.
			while (res.next())
			{
				counts.put(res.getInt(1), res.getInt(2));
			}
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally
		{
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		int best = -1;
		int bestCount = 0;
		for (int id : seated.keySet())
		{
			Integer count = counts.get(id);
			// Strict greater-than keeps the earlier seat on ties: with seat order 7, 12 and counts
			// 7→300, 12→300, player 7 wins.
			if (count != null && count > bestCount)
			{
				best = id;
				bestCount = count;
			}
		}
		synchronized (opponents)
		{
			opponents.put(key, best);
		}
		return best;
	}

	/**
	 * @return a SQL snippet restricting the hand ids of the given player to the
	 * most recent ones (MAX_HANDS), empty if there are no such hands.
	 */
	public static String getSqlHands(int module, int playerId, String handIdColumn)
	{
		String key = module + "_" + playerId;
		synchronized (hands)
		{
			Object[] kept = hands.get(key);
			// A cached entry younger than 30 s is reused; an empty id string stands for a player
			// with no hands.
			if (kept != null && System.currentTimeMillis() - (Long) kept[0] < KEEP_MILLIS)
			{
				return (kept[1].equals("") ? "" : handIdColumn + " IN (" + kept[1] + ") AND ");
			}
		}

		List<Long> handIds = new ArrayList<Long>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try
		{
			conn = SelnolinApplication.getDataRepository().getConnection("HeroVsOpponent.getSqlHands");
			pstmt = conn.prepareStatement("SELECT HAND_ID FROM hands_summaries_V2_O" + module
					+ " WHERE PLAYER_ID=? ORDER BY HAND_ID DESC LIMIT " + MAX_HANDS);
			pstmt.setInt(1, playerId);
			res = pstmt.executeQuery();
			while (res.next())
			{
				handIds.add(res.getLong(1));
			}
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally
		{
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		String list = Joiner.on(',').join(handIds);
		synchronized (hands)
		{
			hands.put(key, new Object[]{System.currentTimeMillis(), list});
		}
		// The snippet ends with AND so callers can put it before further conditions, e.g. ids 905,
		// 880 and column H.HAND_ID give "H.HAND_ID IN (905,880) AND ".
		return (handIds.isEmpty() ? "" : handIdColumn + " IN (" + list + ") AND ");
	}
}
