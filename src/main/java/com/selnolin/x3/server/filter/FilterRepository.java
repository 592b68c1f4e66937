/*
 * Stores saved filters in the FILTERS table and bookmarks in the NAVIGATION table, and turns a
 * FilterNode's properties into SQL over the hands summary tables. Methods that open a connection
 * take it from the data repository, log failures instead of throwing, and close quietly in
 * finally. getPercentages and getRepartition build an aggregate select, narrow the node with
 * applyStatisticFilters, and let makePSTMTForHandsSummaries add joins, dates and the WHERE text
 * from getWhereHandsPlayerId. WHERE fragments end in " AND "; leftover ones are trimmed before
 * preparing. The getWhere builders put action ids from StatisticDefinition lists into IN lists.
 */
package com.selnolin.x3.server.filter;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import com.selnolin.x3.common.poker.ButtonPosition;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticPercentage;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Properties;
import com.selnolin.x3.server.hand.common.StartingHandGroups;
import java.sql.Timestamp;
import com.google.api.client.util.Joiner;
import com.selnolin.x3.server.hand.common.HandZones;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.statistic.HeroVsOpponent;
import com.selnolin.x3.server.statistic.common.StatisticDefinitionVariables;
import com.selnolin.x3.server.statistic.common.StatisticUtils;
import java.util.Arrays;
import java.util.Map;

/**
 * The class keeps no per-call state in instance fields: each method works only from its arguments,
 * the database and the application services, plus the static constant lists declared further down.
 */
public class FilterRepository implements StatisticVariables, FilterVariables, MysqlVariables
{
	/**
	 * Shared instance. It stays null until the first call to getFilterRepository creates it, and
	 * it is package-visible rather than private.
	 */
	static FilterRepository							filterRepository						= null;
	
	/**
	 * Creates the repository on the first call and returns that same object on later calls. There
	 * is no locking around the null check and the assignment.
	 */
	public static FilterRepository getFilterRepository()
	{
		if (filterRepository == null)
			filterRepository = new FilterRepository();
		return filterRepository;
	}
	
	/**
	 * Private, so instances come only from getFilterRepository. Construction only logs the class
	 * name.
	 */
	private FilterRepository()
	{
		SelnolinUtils.info(getClass().getName() + " created");
	}
	
	/**
	 * Rewrites stored filters from older property keys to tab-specific keys. The first pass covers
	 * tabs 2, 3, 4 and 8 in modules 1 and 2; the second covers tabs 6 and 10 in module 0. A key
	 * moves only when the tab has a target for it. Every loaded node is saved again through
	 * updateFilterNode, even when nothing moved, which also sets USER_EDIT to 1. Example: a tab 8
	 * node with period=-3 and max_hands=500 ends with period=0, player_recent_views=true and
	 * player_max_hands=500.
	 */
	public void checkOldFilters()
	{
		// Only tabs 2, 3 and 8 have target keys in the switches below. Nodes of tab 4 are loaded
		// and saved back without key changes.
		for (int tab : new int[]
		{ 2, 3, 4, 8 })
		{
			for (int sessionType : new int[]
			{ 1, 2 })
			{
				// The session type is passed as the MODULE value, so each pass reads the FILTERS
				// rows of one (tab, module) pair in name order.
				TotalList<FilterNode> nodes = getFilterNodesInDB(tab, sessionType);
				for (FilterNode node : nodes)
				{
					SelnolinUtils.info("migrating tab " + tab + " module " + sessionType);
					// newKey is reset before each block. A tab with no case in that block's switch
					// leaves it null, and that block's migration is skipped.
					String newKey = null;
					// RECENT VIEWS
					switch (tab)
					{
						case 2:
							newKey = "recent_views";
							break;
						case 3:
							newKey = "hand_recent_views";
							break;
						case 8:
							newKey = "player_recent_views";
							break;
					}
					// The default of 0 makes a node without a period key skip this step. Only the
					// stored value -3 is converted, into period 0 plus a boolean recent-views key
					// for the tab.
					if ((newKey != null) && node.getFilterInt("period", 0) == -3)
					{
						SelnolinUtils.info("migrating recent views for tab " + tab + " module " + sessionType);
						node.setFilter("period", 0);
						node.setFilter(newKey, true);
					}
					
					// BOOKMARK
					newKey = null;
					switch (tab)
					{
						case 3:
							newKey = "hand_bookmark";
							break;
						case 8:
							newKey = "player_bookmark";
							break;
					}
					// Presence of the old bookmark key is enough. Its value is discarded and the
					// new key is stored as true.
					if ((newKey != null) && node.getFilters().containsKey("bookmark"))
					{
						SelnolinUtils.info("migrating bookmark for tab " + tab + " module " + sessionType);
						node.removeFilter("bookmark");
						node.setFilter(newKey, true);
					}
					
					// CATEGORY
					newKey = null;
					switch (tab)
					{
						case 3:
							newKey = "hand_categories";
							break;
						case 8:
							newKey = "player_categories";
							break;
					}
					if ((newKey != null) && node.getFilters().containsKey("categories"))
					{
						SelnolinUtils.info("migrating category for tab " + tab + " module " + sessionType);
						// The category is read through getCategory before the old key is removed,
						// then written back as an int under hand_categories or player_categories.
						int category = node.getCategory("categories");
						node.removeFilter("categories");
						node.setFilter(newKey, category);
					}
					
					// MAX HANDS FILTER
					newKey = null;
					switch (tab)
					{
						case 3:
							newKey = "hand_max_hands";
							break;
						case 8:
							newKey = "player_max_hands";
							break;
					}
					if ((newKey != null) && node.getFilters().containsKey("max_hands"))
					{
						SelnolinUtils.info("migrating max hands for tab " + tab + " module " + sessionType);
						// The value is read before the old key is removed, so it can be stored
						// unchanged under hand_max_hands or player_max_hands.
						int maxhands = node.getFilterInt("max_hands");
						node.removeFilter("max_hands");
						node.setFilter(newKey, maxhands);
					}
					
					// MIN HANDS FILTER
					newKey = null;
					switch (tab)
					{
						case 8:
							newKey = "player_min_hands";
							break;
					}
					// Only tab 8 has a target for min_hands. On tabs 2, 3 and 4 the key stays
					// under its old name.
					if ((newKey != null) && node.getFilters().containsKey("min_hands"))
					{
						SelnolinUtils.info("migrating min hands for tab " + tab + " module " + sessionType);
						int minhands = node.getFilterInt("min_hands");
						node.removeFilter("min_hands");
						node.setFilter(newKey, minhands);
					}
					
					// Saves by id. updateFilterNode also writes USER_EDIT=1, so from then on
					// insertDefaultFilterNode treats every migrated row as user-edited and keeps
					// it instead of replacing it.
					updateFilterNode(node);
				}
			}
		}
		// Second pass, for module 0. Tabs 6 and 10 are both read, but only tab 6 maps max_hands to
		// hand_max_hands; tab 10 nodes are saved back as loaded.
		for (int tab : new int[]
		{ 6, 10 })
		{
			TotalList<FilterNode> nodes = getFilterNodesInDB(tab, 0);
			for (FilterNode node : nodes)
			{
				SelnolinUtils.info("migrating tab " + tab + " module " + 0);
				String newKey = null;
				// MAX HANDS FILTER
				switch (tab)
				{
					case 6:
						newKey = "hand_max_hands";
						break;
				}
				if ((newKey != null) && node.getFilters().containsKey("max_hands"))
				{
					SelnolinUtils.info("migrating max hands for tab " + tab + " module " + 0);
					int maxhands = node.getFilterInt("max_hands");
					node.removeFilter("max_hands");
					node.setFilter(newKey, maxhands);
				}
				updateFilterNode(node);
			}
		}
	}
	
	/**
	 * Returns each stored filter whose name I18NManager.getKey maps to something other than the
	 * name itself, paired with that key. Rows of all tabs and modules are read in name order. On a
	 * database error the error is logged and the entries collected so far are returned.
	 */
	public HashMap<FilterNode, String> getI18NNodesToTranslate()
	{
		HashMap<FilterNode, String> keys = new HashMap<FilterNode, String>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		
		try
		{
			conn = SelnolinApplication.getDataRepository().getConnection("getNavigationNodeChildren");
			pstmt = conn.prepareStatement("SELECT * FROM FILTERS ORDER BY NAME ASC");
			res = pstmt.executeQuery();
			while (res.next())
			{
				// GET SIMPLE DATA
				int id = res.getInt("ID");
				String filters = res.getString("FILTERS");
				String name = res.getString("NAME");
				int tab = res.getInt("TAB");
				int module = res.getInt("MODULE");
				// The node is built from the raw NAME column, and the comparison below uses
				// node.getName(), so whatever FilterNode does to the name happens before the key
				// lookup.
				FilterNode node = new FilterNode(id, tab, module, name, filters);
				String key = I18NManager.getKey(node.getName());
				// Nodes whose key equals their name are left out; only names that getKey rewrites
				// end up in the map.
				if(!key.equals(node.getName()))
					keys.put(node,key);
			}
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally
		{
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		return keys;
	}
	
	/**
	 * Reports whether any FILTERS row has this tab, module and name. The name is bound as given,
	 * so the caller must pass the form stored in NAME. A database error is logged and reported as
	 * false, the same as no match.
	 */
	public boolean filterExist(int tab, int moduleInt, String name)
	{
		boolean exists = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		
		try
		{
			// OPEN CONNECTION
			conn = SelnolinApplication.getDataRepository().getConnection("isFilterExist");
			
			pstmt = conn.prepareStatement("SELECT ID FROM FILTERS WHERE TAB=? AND MODULE=? AND NAME=?");
			pstmt.setInt(1, tab);
			pstmt.setInt(2, moduleInt);
			pstmt.setString(3, name);
			res = pstmt.executeQuery();
			if (res.next())
				exists = true;
			
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally
		{
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		
		return exists;
	}
	
	/**
	 * Deletes by tab, module and stored name (getNameToBD) rather than by id, so every row sharing
	 * that triple is removed. Errors are logged and the method returns normally.
	 */
	public void deleteNavigationNode(FilterNode node)
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try
		{
			// OPEN CONNECTION
			conn = SelnolinApplication.getDataRepository().getConnection("deleteNavigationNode");
			
			pstmt = conn.prepareStatement("DELETE FROM FILTERS WHERE TAB=? AND MODULE=? AND NAME=?");
			pstmt.setInt(1, node.getTab());
			pstmt.setInt(2, node.getModule());
			pstmt.setString(3, node.getNameToBD());
			pstmt.executeUpdate();
			
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally
		{
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * Installs a default filter unless the user has edited the stored copy. A row with the same
	 * tab, module and stored name and USER_EDIT=0 is deleted and replaced. A row with any other
	 * USER_EDIT is kept, and only its id is copied into node. With no such row the node is
	 * inserted. Each insert writes USER_EDIT=0 and puts the generated key into node. Example: a
	 * stored row with id 7 and USER_EDIT=1 leaves the table unchanged and sets the node's id to 7.
	 */
	public void insertDefaultFilterNode(FilterNode node)
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		int k;
		// Stays true when no row matches, so a missing default is simply inserted.
		boolean insertIsOk = true;
		
		try
		{
			// OPEN CONNECTION
			conn = SelnolinApplication.getDataRepository().getConnection("insertFilterNode");
			// TEST IF NODE EXISTS
			pstmt = conn.prepareStatement("SELECT USER_EDIT, ID FROM FILTERS WHERE TAB=? AND MODULE=? AND NAME=?");
			k = 0;
			pstmt.setInt(++k, node.getTab());
			pstmt.setInt(++k, node.getModule());
			pstmt.setString(++k, node.getNameToBD());
			res = pstmt.executeQuery();
			if (res.next())
			{
				// Column 1 is USER_EDIT. A value of 0 means the row was never saved through
				// updateFilterNode and may be replaced. Only the first matching row is examined.
				insertIsOk = res.getInt(1) == 0;
				int id = res.getInt(2);
				if (insertIsOk)
				{
					// These are closed here because pstmt is reassigned to the DELETE below. The
					// finally block closes only whatever pstmt and res refer to last.
					res.close();
					pstmt.close();
					// DELETE CURRENT FILTER
					pstmt = conn.prepareStatement("DELETE FROM FILTERS WHERE TAB=? AND MODULE=? AND NAME=?");
					k = 0;
					pstmt.setInt(++k, node.getTab());
					pstmt.setInt(++k, node.getModule());
					pstmt.setString(++k, node.getNameToBD());
					pstmt.executeUpdate();
					pstmt.close();
				}
				else
				{
					// The user-edited row wins. The node takes its id, so later updates by id
					// reach that row, and the row's stored filters are not overwritten.
					node.setId(id);
					res.close();
					pstmt.close();
				}
			}
			if (insertIsOk)
			{
				String insertOrUpdateSQL = "INSERT INTO FILTERS (FILTERS,TAB,MODULE,NAME,USER_EDIT) VALUES (?,?,?,?,0)";
				// RETURN_GENERATED_KEYS lets the id of the new row be read back through
				// getGeneratedKeys.
				pstmt = conn.prepareStatement(insertOrUpdateSQL, Statement.RETURN_GENERATED_KEYS);
				k = 0;
				pstmt.setString(++k, node.getFilterString());
				pstmt.setInt(++k, node.getTab());
				pstmt.setInt(++k, node.getModule());
				pstmt.setString(++k, node.getNameToBD());
				pstmt.execute();
				res = pstmt.getGeneratedKeys();
				// The insert yields one generated key, and its value replaces any id the node had
				// before, including the id of a row deleted above.
				res.next();
				node.setId(res.getInt(1));
			}
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally
		{
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * Inserts node as a new FILTERS row without checking for an existing row with the same tab,
	 * module and name, then stores the generated id in node. USER_EDIT is not listed, so the row
	 * gets the column's default. On failure the error is logged and the node keeps its previous
	 * id.
	 */
	public void insertFilterNode(FilterNode node)
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		int k;
		
		try
		{
			// OPEN CONNECTION
			conn = SelnolinApplication.getDataRepository().getConnection("insertFilterNode");
			
			String insertOrUpdateSQL = "INSERT INTO FILTERS (FILTERS,TAB,MODULE,NAME) VALUES (?,?,?,?)";
			pstmt = conn.prepareStatement(insertOrUpdateSQL, Statement.RETURN_GENERATED_KEYS);
			k = 0;
			pstmt.setString(++k, node.getFilterString());
			pstmt.setInt(++k, node.getTab());
			pstmt.setInt(++k, node.getModule());
			pstmt.setString(++k, node.getNameToBD());
			pstmt.execute();
			res = pstmt.getGeneratedKeys();
			res.next();
			node.setId(res.getInt(1));
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally
		{
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * Writes the filter string and stored name of the row with node's id, and marks the row
	 * USER_EDIT=1, which stops insertDefaultFilterNode from replacing it. Tab and module are not
	 * changed. An id that matches no row updates nothing and raises no error.
	 */
	public void updateFilterNode(FilterNode node)
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			// OPEN CONNECTION
			conn = SelnolinApplication.getDataRepository().getConnection("updateFilterNode");
			
			String sql = "UPDATE FILTERS SET FILTERS=?, NAME=?, USER_EDIT=1 WHERE ID=?";
			pstmt = conn.prepareStatement(sql);
			int k = 0;
			pstmt.setString(++k, node.getFilterString());
			pstmt.setString(++k, node.getNameToBD());
			pstmt.setInt(++k, node.getId());
			pstmt.executeUpdate();
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally
		{
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * Loads every FILTERS row of one tab and module, ordered by NAME. The nodes take tab and
	 * module from the arguments, not from the result set. The list is empty when nothing matches,
	 * and holds whatever was read before an error.
	 */
	public TotalList<FilterNode> getFilterNodesInDB(int tab, int module)
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		TotalList<FilterNode> nodes = new TotalList<FilterNode>();
		
		try
		{
			conn = SelnolinApplication.getDataRepository().getConnection("getNavigationNodeChildren");
			pstmt = conn.prepareStatement("SELECT * FROM FILTERS WHERE TAB=? AND MODULE=? ORDER BY NAME ASC");
			
			int k = 0;
			pstmt.setInt(++k, tab);
			pstmt.setInt(++k, module);
			res = pstmt.executeQuery();
			while (res.next())
			{
				// GET SIMPLE DATA
				int id = res.getInt("ID");
				String filters = res.getString("FILTERS");
				String name = res.getString("NAME");
				
				FilterNode node = new FilterNode(id, tab, module, name, filters);
				nodes.add(node);
			}
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally
		{
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		return nodes;
	}
	
	/**
	 * Loads one filter by primary key. Returns null when no row has that id or when the query
	 * fails; getSignets treats that null as a bookmark to delete.
	 */
	public FilterNode getFilterNode(int id)
	{
		FilterNode node = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		
		try
		{
			conn = SelnolinApplication.getDataRepository().getConnection("getNavigationNodeChildren");
			pstmt = conn.prepareStatement("SELECT * FROM FILTERS WHERE ID=?");
			
			int k = 0;
			pstmt.setInt(++k, id);
			res = pstmt.executeQuery();
			if (res.next())
			{
				// GET SIMPLE DATA
				int tab = res.getInt("TAB");
				int module = res.getInt("MODULE");
				String filters = res.getString("FILTERS");
				String name = res.getString("NAME");
				node = new FilterNode(id, tab, module, name, filters);
			}
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally
		{
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		return node;
	}
	
	/**
	 * Update existing global navigation node in BD (NAVIGATION)
	 */
	public void updateGlobalNavigationNode(String name, GlobalNavigationNode node)
	{
		// Rewrites every column of the NAVIGATION row with node's id, taking the name from the
		// argument rather than from the node. The filter id and the filter string come from
		// node.getFilterNode(), which must not be null at this point; a NullPointerException would
		// be caught and logged, and no update would run.
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try
		{
			SelnolinUtils.error("name updated=" + name + " for id " + node.getId());
			// OPEN CONNECTION
			conn = SelnolinApplication.getDataRepository().getConnection("insertGlobalNavigationNode");
			String insertOrUpdateSQL = "UPDATE NAVIGATION " + "SET TAB=?,MODULE=?,SUBMODULE=?,NAME=?,FILTER_ID=?,FILTERS=?,SORT=?,DIRECTION=?,GROUPBY=?,OPTIONS=?,MONEY=? " + "WHERE ID=?";
			pstmt = conn.prepareStatement(insertOrUpdateSQL);
			int k = 0;
			pstmt.setInt(++k, node.getTab());
			pstmt.setInt(++k, node.getModule());
			pstmt.setInt(++k, node.getSubModule());
			pstmt.setString(++k, name);
			// The stored filter id decides how getSignets rebuilds this bookmark: a positive id is
			// reloaded from FILTERS, -1 reuses the FILTERS text bound on the next line, and any
			// other value is passed to the parameters service.
			pstmt.setInt(++k, node.getFilterNode().getId());
			pstmt.setString(++k, node.getFilterNode().getFilterString());
			pstmt.setString(++k, node.getSortName());
			pstmt.setString(++k, node.getSortDirection());
			pstmt.setInt(++k, node.getGroupBy());
			pstmt.setString(++k, node.getOptions());
			pstmt.setInt(++k, node.getMoney());
			pstmt.setInt(++k, node.getId());
			pstmt.executeUpdate();
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally
		{
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * Update existing global navigation node name in BD (NAVIGATION)
	 */
	public void updateGlobalNavigationNodeName(String name, GlobalNavigationNode node)
	{
		// Changes only NAME of the NAVIGATION row with node's id. The other columns, and the node
		// object itself, are left untouched.
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try
		{
			SelnolinUtils.error("name updated=" + name + " for id " + node.getId());
			// OPEN CONNECTION
			conn = SelnolinApplication.getDataRepository().getConnection("insertGlobalNavigationNode");
			String insertOrUpdateSQL = "UPDATE NAVIGATION " + "SET NAME=? " + "WHERE ID=?";
			pstmt = conn.prepareStatement(insertOrUpdateSQL);
			int k = 0;
			pstmt.setString(++k, name);
			pstmt.setInt(++k, node.getId());
			pstmt.executeUpdate();
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally
		{
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * Insert new global navigation node in BD (NAVIGATION)
	 */
	public void insertGlobalNavigationNode(String name, GlobalNavigationNode node)
	{
		// Inserts a bookmark row with the given name and the node's current settings; the TEXT
		// column is always written as an empty string. The new id is copied into node only when
		// the driver returns a generated key, so after a failure the node keeps its old id.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		
		try
		{
			// OPEN CONNECTION
			conn = SelnolinApplication.getDataRepository().getConnection("insertGlobalNavigationNode");
			String insertOrUpdateSQL = "INSERT INTO NAVIGATION (TAB,MODULE,SUBMODULE,NAME,FILTER_ID,FILTERS,SORT,DIRECTION,GROUPBY,OPTIONS,MONEY,TEXT) " + "VALUES (?,?,?,?,?,?,?,?,?,?,?,'')";
			
			pstmt = conn.prepareStatement(insertOrUpdateSQL, Statement.RETURN_GENERATED_KEYS);
			int k = 0;
			pstmt.setInt(++k, node.getTab());
			pstmt.setInt(++k, node.getModule());
			pstmt.setInt(++k, node.getSubModule());
			pstmt.setString(++k, name);
			pstmt.setInt(++k, node.getFilterNode().getId());
			pstmt.setString(++k, node.getFilterNode().getFilterString());
			pstmt.setString(++k, node.getSortName());
			pstmt.setString(++k, node.getSortDirection());
			pstmt.setInt(++k, node.getGroupBy());
			pstmt.setString(++k, node.getOptions());
			pstmt.setInt(++k, node.getMoney());
			pstmt.execute();
			res = pstmt.getGeneratedKeys();
			if (res.next())
				node.setId(res.getInt(1));
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally
		{
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * Delete global node from BD
	 */
	public void deleteGlobalNavigationNode(GlobalNavigationNode node)
	{
		// Removes the NAVIGATION row by id only; the FILTERS row it points to is not touched.
		// getSignets and getSimpleSignets call this for bookmarks whose filter cannot be loaded.
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try
		{
			// OPEN CONNECTION
			conn = SelnolinApplication.getDataRepository().getConnection("deleteNavigationNode");
			
			pstmt = conn.prepareStatement("DELETE FROM NAVIGATION WHERE ID=?");
			pstmt.setInt(1, node.getId());
			pstmt.executeUpdate();
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally
		{
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * Get signets (global navigation nodes) from BD. Nodes whose filter cannot be loaded are deleted.
	 */
	public List<GlobalNavigationNode> getSignets()
	{
		// Rebuilds every bookmark from NAVIGATION, ordered by module then name. FILTER_ID picks
		// the filter: a positive id loads the FILTERS row, -1 starts from the hard-coded node and
		// applies the bookmark's own FILTERS text, and any other value uses the hard-coded node as
		// returned. A bookmark whose filter is null, or whose loading throws, is deleted from the
		// table and left out of the result.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		
		List<GlobalNavigationNode> globalNodes = new ArrayList<GlobalNavigationNode>();
		
		try
		{
			conn = SelnolinApplication.getDataRepository().getConnection("getGlobalBookmarks");
			pstmt = conn.prepareStatement("SELECT * FROM NAVIGATION ORDER BY MODULE ASC,NAME ASC");
			res = pstmt.executeQuery();
			while (res.next())
			{
				GlobalNavigationNode globalNode = new GlobalNavigationNode();
				globalNode.setId(res.getInt("ID"));
				globalNode.setName(res.getString("NAME"));
				globalNode.setTab(res.getInt("TAB"));
				globalNode.setModule(res.getInt("MODULE"));
				globalNode.setSubModule(res.getInt("SUBMODULE"));
				globalNode.setMoney(res.getInt("MONEY"));
				// LOADING FILTER
				try
				{
					FilterNode filterNode = null;
					int filterId = res.getInt("FILTER_ID");
					// A missing FILTERS row makes getFilterNode return null, and the bookmark is
					// then deleted. The delete runs on a separate connection taken by
					// deleteGlobalNavigationNode while this result set is still open.
					if (filterId > 0)
						filterNode = getFilterNode(filterId);
					else if (filterId == -1)
					{
						// A new FilterNode is built from the hard-coded node, and the row's
						// FILTERS string is applied to that new node, so each -1 bookmark carries
						// its own properties.
						filterNode = new FilterNode(SelnolinApplication.getParametersService().getHardCodedNode(globalNode.getTab(), globalNode.getModule(), filterId));
						filterNode.setFiltersProperties(res.getString("FILTERS"));
					}
					else
						filterNode = SelnolinApplication.getParametersService().getHardCodedNode(globalNode.getTab(), globalNode.getModule(), filterId);
					
					if (filterNode != null)
					{
						globalNode.setFilterNode(filterNode);
						globalNodes.add(globalNode);
					}
					else
						deleteGlobalNavigationNode(globalNode);
				}
				catch (Exception e)
				{
					SelnolinUtils.error(e.getMessage(), e);
					// Any exception while loading the filter also removes the bookmark row. The
					// loop then carries on with the next row.
					deleteGlobalNavigationNode(globalNode);
				}
				
				// These fields are set after the node may already be in the list. The list holds
				// the same object, so callers still see them. They are also set on deleted nodes,
				// which are not returned.
				globalNode.setSortName(res.getString("SORT"));
				globalNode.setSortDirection(res.getString("DIRECTION"));
				globalNode.setGroupBy(res.getInt("GROUPBY"));
				globalNode.setOptions(res.getString("OPTIONS"));
			}
		}
		catch (Exception ex)
		{
			SelnolinUtils.error(ex.getMessage(), ex);
		}
		finally
		{
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		
		return globalNodes;
	}

	/**
	 * Same walk over NAVIGATION as getSignets, but a FILTER_ID of 0 or below gets an empty
	 * FilterNode holding just that id, without asking the parameters service. Only a positive id
	 * whose FILTERS row cannot be loaded, or an exception, leads to deleting the bookmark.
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
					if (filterId > 0) {
						filterNode = getFilterNode(filterId);
					} else {
						// The empty node keeps the stored non-positive id, so the caller can still
						// tell a -1 bookmark from the others without the filter's properties.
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
				// The first append writes the seven values from session type to rebuy amount. The
				// second continues the same line with the seven integer columns and ends it,
				// giving the fourteen fields of the doc comment in that order.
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
	 * Produces exactly the same text as exportSignets, from the same MODIFS_USER table; only the
	 * connection label differs.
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
	 * Turns a period id into concrete dates stored in filters. It writes the period, and where the
	 * id is known it writes start_date and, for id 6 only, end_date, in epoch milliseconds. Ids 1,
	 * 2, 3 and 26 to 29 are first replaced by ids above 50, which count hours back from now.
	 * Period 0 changes nothing. Every computed start is then moved by nbHoursToDecal hours.
	 */
	public void setPeriod(Properties filters, int period) {
		// some period ids are mapped onto the "last N hours" range (ids above 50)
		if (period == 1) {
			// The replacement ids are above 50 and are not themselves remapped, so running
			// setPeriod twice on the same properties gives the same period. Example: 1 becomes 56,
			// which below means 56 - 50 = 6 hours back; 2 gives 12 hours and 3 gives 24 hours.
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

		// An id that matches no branch below, such as 30, is still written back as period but adds
		// no dates. An end_date already present is overwritten only for id 6 and is otherwise left
		// as it is.
		if (period != 0) {
			// dayStartHour decides when a day begins for the day-based ranges: before that hour,
			// the current time still counts as the previous day.
			int dayStartHour = SelnolinApplication.getParametersService().getDayStartHour();

			Calendar startCal = null;
			Calendar endCal = null;
			
			int datesIndex = period;
			// Ids above 50 are relative hours. Example: 74 sets the start to now minus 24 hours
			// and then adds the nbHoursToDecal offset. Minutes and seconds are kept.
			if (datesIndex > 50) { //Derniers
				startCal = Calendar.getInstance();
				startCal.add(Calendar.HOUR_OF_DAY, -(datesIndex - 50));

				// Each branch ends by adding nbHoursToDecal hours to the start after the range
				// itself has been computed.
				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			} else if (datesIndex == 5) { //Aujourd'hui
				startCal = Calendar.getInstance();
				// Example with dayStartHour 6: at 03:00 on the 10th the day is still the 9th, so
				// the start is 06:00 on the 9th; at 08:00 on the 10th the start is 06:00 on the
				// 10th.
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

				// Yesterday is one more day back from the adjusted current day, starting at
				// dayStartHour.
				startCal.add(Calendar.DAY_OF_YEAR, -1);
				startCal.set(Calendar.HOUR_OF_DAY, dayStartHour);
				startCal.set(Calendar.MINUTE, 0);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);

				// The end is copied from the start before the offset below is added, so end_date
				// is exactly one day after the unshifted start, while start_date gets the offset.
				endCal = Calendar.getInstance();
				endCal.setTimeInMillis(startCal.getTimeInMillis());
				endCal.add(Calendar.DAY_OF_YEAR, 1);

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			} else if (datesIndex == 7) { // Semaine
				startCal = Calendar.getInstance();
				if (startCal.get(Calendar.HOUR_OF_DAY) < dayStartHour) {
					startCal.add(Calendar.DAY_OF_YEAR, -1);
				}

				// Calendar numbers Sunday 1 and Monday 2, so going back dayOfWeek - 2 days lands
				// on Monday, and Sunday goes back 6 days. Example: Wednesday (4) goes back 2 days
				// to Monday.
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
				// Seven days back from the adjusted day, at dayStartHour. Ids 9 and 10 do the same
				// with 15 and 30 days.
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
				// Only seconds and milliseconds are cleared, so the start is thirty minutes before
				// now, to the minute.
				startCal.add(Calendar.MINUTE, -30);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			} else if (datesIndex == 25) { // 1 heure
				startCal = Calendar.getInstance();
				// Prints the current Calendar to standard error each time this range is used.
				System.err.println("now is " + startCal);
				startCal.add(Calendar.HOUR, -1);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			} else if (datesIndex == 4) { // 48 heures
				startCal = Calendar.getInstance();
				// Unlike the day-based ranges, the 48-hour start ignores dayStartHour. Minutes are
				// cleared, so it falls on the whole hour 48 hours back.
				startCal.add(Calendar.HOUR_OF_DAY, -48);
				startCal.set(Calendar.MINUTE, 0);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			} else if (datesIndex >= 11 && datesIndex < 22) {
				// Ids 11 to 21 select a calendar month: 11 gives the first day of the current
				// month and 13 the first day of the month two months back, both at dayStartHour.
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
				// The same month one year back, from its first day at dayStartHour.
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

				// Calendar months start at 0, so this is 1 January of the adjusted current year.
				startCal.set(Calendar.MONTH, 0);
				startCal.set(Calendar.DAY_OF_MONTH, 1);
				startCal.set(Calendar.HOUR_OF_DAY, dayStartHour);
				startCal.set(Calendar.MINUTE, 0);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);

				startCal.add(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().nbHoursToDecal());
			}

			// The possibly remapped id is stored, not the one passed in.
			filters.setProperty("period", "" + period);
			if (startCal != null) {
				// Stored as decimal text of epoch milliseconds. Readers parse it back with
				// Long.parseLong and bind it as a Timestamp.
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
		// Keeps the current value of each statistic key before any change, so
		// restoreStatisticFilters can put back exactly what was there and remove what was not.
		for (String key : STATISTIC_FILTER_KEYS) {
			String value = node.getFilters().getProperty(key);
			if (value != null) {
				previous.setProperty(key, value);
			}
		}

		// positions
		if (config.getExcludedPositions().size() > 0) {
			// Walks position ids from SMALL_BLIND to BUTTON and keeps those the configuration does
			// not exclude and the node already allows, which gives the intersection of both lists.
			// Wrapping both sides in commas makes ",3," match position 3 but not 13.
			String already = previous.getProperty("positions");
			String position = "";
			for (int pos = PokerVariables.Position.SMALL_BLIND.getId(); pos <= PokerVariables.Position.BUTTON.getId(); pos++) {
				if (!config.getExcludedPositions().contains(PokerVariables.Position.get(pos))) {
					if (already == null || ("," + already + ",").contains("," + pos + ",")) {
						position += pos + ",";
					}
				}
			}
			// When no position survives, "-1" is written instead of an empty list, so the IN
			// clause built later still has a value. A non-empty list loses its trailing comma.
			node.setFilter("positions", position.isEmpty() ? "-1" : position.substring(0, position.length() - 1));
		}

		// stacks
		if (config.getStackMin() != null) {
			String already = previous.getProperty("stat_stack_bb_min");
			float min = config.getStackMin();
			// The tighter bound wins. With a configured minimum of 20 and an existing 30, the
			// filter becomes "30.0"; with no existing value it becomes "20.0".
			node.setFilter("stat_stack_bb_min", "" + (already == null ? min : Math.max(min, Float.parseFloat(already))));
		}
		if (config.getStackMax() != null) {
			String already = previous.getProperty("stat_stack_bb_max");
			float max = config.getStackMax();
			// For the maximum the smaller value wins, so the stack range can only narrow.
			node.setFilter("stat_stack_bb_max", "" + (already == null ? max : Math.min(max, Float.parseFloat(already))));
		}

		// only wins or losses?
		if (config.hasResultRestriction()) {
			// Keeps only the results that both the configuration and the node allow; see
			// intersectResults.
			node.setFilter("result_group", intersectResults(config, previous.getProperty("result_group")));
		}

		// The caller must pass this object to restoreStatisticFilters once the query text is
		// built; until then the node's filters stay changed. stacks_min and stacks_max are saved
		// and restored although this method does not change them.
		return previous;
	}

	/** Keeps the configured results that are also in the already set ones; "-1" when none is left. */
	public static String intersectResults(StatisticConfiguration config, String already) {
		// Example: a results key of "1,2,3" with already "2,3,5" gives "2,3"; with already null it
		// gives "1,2,3"; with already "7" nothing is left and "-1" is returned. Empty entries from
		// doubled or trailing commas are skipped.
		String results = "";
		for (String result : config.getResultsKey().split(",")) {
			if (!result.isEmpty() && (already == null || ("," + already + ",").contains("," + result + ","))) {
				results += (results.isEmpty() ? "" : ",") + result;
			}
		}
		return results.isEmpty() ? "-1" : results;
	}

	/**
	 * Undoes applyStatisticFilters. Keys that had a value get it back; keys that were absent are
	 * removed, which also drops any key the statistic configuration added.
	 */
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
	 * The keys that applyStatisticFilters saves and restoreStatisticFilters puts back. A key
	 * changed by applyStatisticFilters but missing from this list would not be restored.
	 */
	private static final String[] STATISTIC_FILTER_KEYS = new String[] {
		"positions", "stacks_min", "stacks_max", "stat_stack_bb_min", "stat_stack_bb_max", "result_group"
	};

	/**
	 * The statistic filters of the node are changed for the query and restored afterwards.
	 */
	public Hashtable<Integer, StatisticPercentage> getPercentages(FilterNode node, PokerGame game, int playerId, StatisticDetailType filterType, StatisticConfiguration config) {
		// Computes, for each bucket of the breakdown named by filterType, how many hands allowed
		// the statistic (POSSIBLES) and how many did it (TIMES). The result maps bucket values to
		// StatisticPercentage, and on error holds the rows read so far.
		Statistic statistic = config.getStatistic();
		Hashtable<Integer, StatisticPercentage> percentages = new Hashtable<Integer, StatisticPercentage>();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;

		try {
			// The bucket column is the enum name with its prefixes removed. STATS_BY_NBPLAYERS
			// reads column NBPLAYERS, and a name starting with STATS_BY_OPPONENT_ loses both
			// prefixes.
			String repartition = filterType.name().replace("STATS_BY_", "").replace("OPPONENT_", "");
			PokerVariables.Step statisticType = statistic.getStep();

			String possibles;

			// Statistics whose step is one street count the hands that match getWherePossible. All
			// other statistics use the aggregate from getWhereContextPostflopGlobal directly.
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

			// Condition fragments end in " AND ", which leaves "X AND then 1" inside the CASE;
			// this replace turns it into "X then 1".
			possibles = possibles.replace(" AND then ", " then ");

			String repartitionSql = repartition;
			// Position buckets come from the ButtonPosition expression, which is aliased back to
			// POSITION so rows can still be read by the bucket name.
			if (filterType == StatisticDetailType.STATS_BY_POSITION) {
				repartitionSql = ButtonPosition.sql("hands.");
			}

			// When the bucket needs no expression, the column name is selected directly; otherwise
			// the expression is followed by AS and the bucket name.
			String selectSQL = "select sql_no_cache "
					+ (repartitionSql.equals(repartition) ? repartition : repartitionSql + " AS " + repartition)
					+ ", "
					+ possibles
					+ " AS POSSIBLES, " + getCountTimes(statistic) + " AS TIMES";
			// The connection is opened before the node is narrowed. makePSTMTForHandsSummaries
			// uses it for the optional nbHandsMax lookup as well as for the main statement.
			conn = SelnolinApplication.getDataRepository().getConnection("hands.reloadResultsTable");
			// Narrowing must happen before makePSTMTForHandsSummaries, because that method reads
			// the node's filters while it composes the SQL.
			Properties previousFilters = applyStatisticFilters(node, config);
			
			// No sort and no currency join. The breakdown is grouped by the same expression that
			// is selected.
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

			// Restored after the text is built and before execution. The prepared statement
			// already holds the narrowed conditions, so the node is back to its own filters while
			// the query runs.
			restoreStatisticFilters(node, previousFilters);
			res = pstmt.executeQuery();
			while (res.next()) {
				int nbPossibles = res.getInt("POSSIBLES");
				int nbTimes = res.getInt("TIMES");
				int repartitionValue = res.getInt(repartition);
				// Player counts are grouped into NbPlayers buckets, and rows that land in the same
				// bucket are added together. Example: 3 players at 10/40 and 4 players at 5/20
				// become one H_3_4_PLAYERS entry of 15/60. Counts outside 2 to 10 keep their raw
				// value.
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
					// For the other breakdowns GROUP BY already makes each bucket unique, so
					// summing happens only here.
					if (percentages.containsKey(repartitionValue)) {
						StatisticPercentage oldPercentage = percentages.get(repartitionValue);
						nbPossibles += oldPercentage.getNbPossibleTimes();
						nbTimes += oldPercentage.getNbTimes();
					}
				}
				// Each row is also printed to standard error.
				System.err.println("adding " + nbTimes + "/" + nbPossibles + " for repartition value " + repartitionValue);
				// For the player-count breakdown the new object already holds the merged totals,
				// so put replaces the earlier partial entry.
				StatisticPercentage percentage = new StatisticPercentage(nbPossibles, nbTimes);
				percentages.put(repartitionValue, percentage);
			}

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);

		} finally {
			// Closes result set, statement and connection, each one ignoring nulls and errors.
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		return percentages;
	}

	// Builds the SQL aggregate that counts the occurrences of the given statistic
	private String getCountTimes(Statistic statistic) {
		// Holds the TIMES aggregate. Statistics of the street types count the hands that match
		// their action condition; the others take a fixed aggregate from the switch below. An
		// unlisted statistic leaves this as the empty string.
		String countTimes = "";
		StatisticType statisticType = statistic.getStatisticType();

		// The street builders return text ending in " AND ". Since "then" follows right after, the
		// replace at the end of the method removes the dangling AND.
		if (statisticType == StatisticType.PREFLOP_1 || statisticType == StatisticType.PREFLOP_2) {
			countTimes = "COUNT(case when " + getWhereActionPreflop(statistic, false) + "then 1 else null end)";
		} else if (statisticType == StatisticType.FLOP_1 || statisticType == StatisticType.FLOP_2) {
			countTimes = "COUNT(case when " + getWhereActionFlop(statistic, false) + "then 1 else null end)";
		} else if (statisticType == StatisticType.TURN_1 || statisticType == StatisticType.TURN_2) {
			countTimes = "COUNT(case when " + getWhereActionTurn(statistic, false) + "then 1 else null end)";
		} else if (statisticType == StatisticType.RIVER_1 || statisticType == StatisticType.RIVER_2) {
			countTimes = "COUNT(case when " + getWhereActionRiver(statistic, false) + "then 1 else null end)";
		} else {
			// Only the postflop action statistics listed first reach the final replace; every
			// other case returns directly.
			switch (statistic) {
			case calledContinuationBetPostflop:
			case raisedContinuationBetPostflop:
			case foldedContinuationBetPostflop:
			case continuationBetPostflop:
			case checkedCbetSituationPostflop:
			case calledDonkBetPostflop:
			case raisedDonkBetPostflop:
			case foldedDonkBetPostflop:
			case donkBetPostflop:
			case checkedDonkBetSituationPostflop:
			case checkRaisedPostflop:
			case checkCalledPostflop:
			case checkFoldedPostflop:
			case calledWhenRaisedPostflop:
			case ThreeBetWhenRaisedPostflop:
			case foldedWhenRaisedPostflop:
			case calledInPositionPostflop:
			case raisedInPositionPostflop:
			case foldedInPositionPostflop:
				// getWhereActionPostflop returns a SUM that adds 1 per matching action column, so
				// one hand can count more than once.
				countTimes = getWhereActionPostflop(statistic);
				break;
			case AF_Postflop:// B + R
				// AF pairs: the plain case sums NB_BR counters and the _NotDone case sums NB_CCHF
				// counters, while getWhereContextPostflopGlobal sums both as the POSSIBLES.
				// Example: 30 in NB_BR and 70 in NB_CCHF give 30/100, and 70/100 for the _NotDone
				// variant.
				return "SUM(NB_BR)";
			case AF_Postflop_NotDone:
				return "SUM(NB_CCHF)";
			case AF_Flop:// B + R
				return "SUM(NB_BR_F)";
			case AF_Flop_NotDone:
				return "SUM(NB_CCHF_F)";
			case AF_Turn:// B + R
				return "SUM(NB_BR_T)";
			case AF_Turn_NotDone:
				return "SUM(NB_CCHF_T)";
			case AF_River:// B + R
				return "SUM(NB_BR_R)";
			case AF_River_NotDone:
				return "SUM(NB_CCHF_R)";
			case AF_R_Postflop:// B + R
				// The _R, _3B, _CIP, _C3IP, _COOP, _C3OOP and _NR variants add the same counters
				// only for hands whose CONTEXT_POSTFLOP equals the statistic's street context.
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_R_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF else 0 end)";
			case AF_R_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_R_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_F else 0 end)";
			case AF_R_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_R_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_T else 0 end)";
			case AF_R_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_R_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_R else 0 end)";
			case AF_3B_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_3B_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF else 0 end)";
			case AF_3B_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_3B_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_F else 0 end)";
			case AF_3B_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_3B_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_T else 0 end)";
			case AF_3B_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_3B_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_R else 0 end)";
			case AF_CIP_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_CIP_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF else 0 end)";
			case AF_CIP_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_CIP_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_F else 0 end)";
			case AF_CIP_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_CIP_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_T else 0 end)";
			case AF_CIP_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_CIP_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_R else 0 end)";
			case AF_C3IP_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_C3IP_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF else 0 end)";
			case AF_C3IP_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_C3IP_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_F else 0 end)";
			case AF_C3IP_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_C3IP_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_T else 0 end)";
			case AF_C3IP_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_C3IP_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_R else 0 end)";
			case AF_COOP_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_COOP_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF else 0 end)";
			case AF_COOP_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_COOP_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_F else 0 end)";
			case AF_COOP_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_COOP_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_T else 0 end)";
			case AF_COOP_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_COOP_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_R else 0 end)";
			case AF_C3OOP_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_C3OOP_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF else 0 end)";
			case AF_C3OOP_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_C3OOP_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_F else 0 end)";
			case AF_C3OOP_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_C3OOP_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_T else 0 end)";
			case AF_C3OOP_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_C3OOP_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_R else 0 end)";
			case AF_NR_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_NR_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF else 0 end)";
			case AF_NR_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_NR_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_F else 0 end)";
			case AF_NR_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_NR_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_T else 0 end)";
			case AF_NR_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_NR_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_R else 0 end)";

			// The factor variants use NB_C counters instead of NB_CCHF on the not-done side; their
			// POSSIBLES expression is NB_BR plus NB_C.
			case AF_factor_Postflop:// B + R
				return "SUM(NB_BR)";
			case AF_factor_Postflop_NotDone:
				return "SUM(NB_C)";
			case AF_factor_Flop:// B + R
				return "SUM(NB_BR_F)";
			case AF_factor_Flop_NotDone:
				return "SUM(NB_C_F)";
			case AF_factor_Turn:// B + R
				return "SUM(NB_BR_T)";
			case AF_factor_Turn_NotDone:
				return "SUM(NB_C_T)";
			case AF_factor_River:// B + R
				return "SUM(NB_BR_R)";
			case AF_factor_River_NotDone:
				return "SUM(NB_C_R)";
			case AF_factor_R_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_factor_R_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C else 0 end)";
			case AF_factor_R_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_factor_R_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_F else 0 end)";
			case AF_factor_R_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_factor_R_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_T else 0 end)";
			case AF_factor_R_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_factor_R_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_R else 0 end)";
			case AF_factor_3B_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_factor_3B_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C else 0 end)";
			case AF_factor_3B_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_factor_3B_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_F else 0 end)";
			case AF_factor_3B_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_factor_3B_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_T else 0 end)";
			case AF_factor_3B_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_factor_3B_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_R else 0 end)";
			case AF_factor_CIP_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_factor_CIP_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C else 0 end)";
			case AF_factor_CIP_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_factor_CIP_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_F else 0 end)";
			case AF_factor_CIP_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_factor_CIP_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_T else 0 end)";
			case AF_factor_CIP_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_factor_CIP_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_R else 0 end)";
			case AF_factor_C3IP_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_factor_C3IP_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C else 0 end)";
			case AF_factor_C3IP_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_factor_C3IP_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_F else 0 end)";
			case AF_factor_C3IP_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_factor_C3IP_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_T else 0 end)";
			case AF_factor_C3IP_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_factor_C3IP_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_R else 0 end)";
			case AF_factor_COOP_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_factor_COOP_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C else 0 end)";
			case AF_factor_COOP_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_factor_COOP_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_F else 0 end)";
			case AF_factor_COOP_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_factor_COOP_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_T else 0 end)";
			case AF_factor_COOP_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_factor_COOP_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_R else 0 end)";
			case AF_factor_C3OOP_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_factor_C3OOP_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C else 0 end)";
			case AF_factor_C3OOP_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_factor_C3OOP_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_F else 0 end)";
			case AF_factor_C3OOP_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_factor_C3OOP_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_T else 0 end)";
			case AF_factor_C3OOP_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_factor_C3OOP_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_R else 0 end)";
			case AF_factor_NR_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_factor_NR_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C else 0 end)";
			case AF_factor_NR_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_factor_NR_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_F else 0 end)";
			case AF_factor_NR_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_factor_NR_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_T else 0 end)";
			case AF_factor_NR_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_factor_NR_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_R else 0 end)";
			// Counts hands with SHOWDOWN = 1 and a flop action. The matching POSSIBLES for WTSD
			// counts hands with a flop action.
			case WTSD: // Wentshowdown
				return "COUNT(case when ACTION_FLOP_1 > 0 AND SHOWDOWN = 1 then 1 else null end)";
			case WTSD_WIN: // Wentshowdown and Won the Pot
				// Showdown wins and losses share one POSSIBLES in getWhereContextPostflopGlobal:
				// all six showdown results.
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_WIN_SHOWDOWN
						+ "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") then 1 else null end)";
			case WTSD_LOOSE: // Wentshowdown and Lost the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") then 1 else null end)";
			// The fold, call and collect statistics count hands by their final RESULT value or by
			// call counters. Their POSSIBLES count hands with an action on the street concerned.
			case FOLD: // Folded Post Flop
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.RIVER_FOLD + ") then 1 else null end)";
			case FOLD_FLOP: // Folded Flop
				return "COUNT(case when RESULT =" + HandFinalResult.FLOP_FOLD + " then 1 else null end)";
			case FOLD_TURN: // Folded Turn
				return "COUNT(case when RESULT =" + HandFinalResult.TURN_FOLD + " then 1 else null end)";
			case FOLD_RIVER: // Folded River
				return "COUNT(case when RESULT =" + HandFinalResult.RIVER_FOLD + " then 1 else null end)";
			case CALL_FLOP:// Called in Flop
				return "COUNT(case when NB_C_F > 0 then 1 else null end)";
			case CALL_TURN:// Called in Turn
				return "COUNT(case when NB_C_T > 0 then 1 else null end)";
			case CALL_RIVER:// Called in River
				return "COUNT(case when NB_C_R > 0 then 1 else null end)";
			case COLLECT: // Won without Showdown
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.TURN_COLLECT + ","
						+ HandFinalResult.RIVER_COLLECT + ") then 1 else null end)";
			case COLLECT_FLOP: // Won in Flop
				return "COUNT(case when RESULT =" + HandFinalResult.FLOP_COLLECT + " then 1 else null end)";

			case COLLECT_TURN: // Won in Turn
				return "COUNT(case when RESULT =" + HandFinalResult.TURN_COLLECT + " then 1 else null end)";

			case COLLECT_RIVER: // Won in River
				return "COUNT(case when RESULT =" + HandFinalResult.RIVER_COLLECT + " then 1 else null end)";
			// The context variants repeat the counts above for a single CONTEXT_POSTFLOP value.
			case WTSD_R: // Wentshowdown
				return "COUNT(case when ACTION_FLOP_1 > 0 AND SHOWDOWN = 1 AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_WIN_R: // Wentshowdown and Won the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_WIN_SHOWDOWN
						+ "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_LOOSE_R: // Wentshowdown and Lost the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case FOLD_R: // Folded Post Flop
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.RIVER_FOLD + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";

			case COLLECT_R: // Won without Showdown
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.TURN_COLLECT + ","
						+ HandFinalResult.RIVER_COLLECT + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
		// WENTSHOWDOWN PREFLOP 3B
			case WTSD_3B: // Wentshowdown
				return "COUNT(case when ACTION_FLOP_1 > 0 AND SHOWDOWN = 1 AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_WIN_3B: // Wentshowdown and Won the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_WIN_SHOWDOWN
						+ "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_LOOSE_3B: // Wentshowdown and Lost the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case FOLD_3B: // Folded Post Flop
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.RIVER_FOLD + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";

			case COLLECT_3B: // Won without Showdown
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.TURN_COLLECT + ","
						+ HandFinalResult.RIVER_COLLECT + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
		// WENTSHOWDOWN PREFLOP CIP
			case WTSD_CIP: // Wentshowdown
				return "COUNT(case when ACTION_FLOP_1 > 0 AND SHOWDOWN = 1 AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_WIN_CIP: // Wentshowdown and Won the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_WIN_SHOWDOWN
						+ "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_LOOSE_CIP: // Wentshowdown and Lost the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case FOLD_CIP: // Folded Post Flop
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.RIVER_FOLD + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";

			case COLLECT_CIP: // Won without Showdown
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.TURN_COLLECT + ","
						+ HandFinalResult.RIVER_COLLECT + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
		// WENTSHOWDOWN PREFLOP C3IP
			case WTSD_C3IP: // Wentshowdown
				return "COUNT(case when ACTION_FLOP_1 > 0 AND SHOWDOWN = 1 AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_WIN_C3IP: // Wentshowdown and Won the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_WIN_SHOWDOWN
						+ "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_LOOSE_C3IP: // Wentshowdown and Lost the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case FOLD_C3IP: // Folded Post Flop
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.RIVER_FOLD + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";

			case COLLECT_C3IP: // Won without Showdown
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.TURN_COLLECT + ","
						+ HandFinalResult.RIVER_COLLECT + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
		// WENTSHOWDOWN PREFLOP COOP
			case WTSD_COOP: // Wentshowdown
				return "COUNT(case when ACTION_FLOP_1 > 0 AND SHOWDOWN = 1 AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_WIN_COOP: // Wentshowdown and Won the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_WIN_SHOWDOWN
						+ "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_LOOSE_COOP: // Wentshowdown and Lost the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case FOLD_COOP: // Folded Post Flop
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.RIVER_FOLD + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";

			case COLLECT_COOP: // Won without Showdown
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.TURN_COLLECT + ","
						+ HandFinalResult.RIVER_COLLECT + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
		// WENTSHOWDOWN PREFLOP C3OOP
			case WTSD_C3OOP: // Wentshowdown
				return "COUNT(case when ACTION_FLOP_1 > 0 AND SHOWDOWN = 1 AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_WIN_C3OOP: // Wentshowdown and Won the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_WIN_SHOWDOWN
						+ "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_LOOSE_C3OOP: // Wentshowdown and Lost the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case FOLD_C3OOP: // Folded Post Flop
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.RIVER_FOLD + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";

			case COLLECT_C3OOP: // Won without Showdown
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.TURN_COLLECT + ","
						+ HandFinalResult.RIVER_COLLECT + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
		// WENTSHOWDOWN PREFLOP NR
			case WTSD_NR: // Wentshowdown
				return "COUNT(case when ACTION_FLOP_1 > 0 AND SHOWDOWN = 1 AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_WIN_NR: // Wentshowdown and Won the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_WIN_SHOWDOWN
						+ "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_LOOSE_NR: // Wentshowdown and Lost the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case FOLD_NR: // Folded Post Flop
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.RIVER_FOLD + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";

			case COLLECT_NR: // Won without Showdown
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.TURN_COLLECT + ","
						+ HandFinalResult.RIVER_COLLECT + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			// WWSF and LWSF both require a flop action and differ only in the RESULT values
			// counted; they share one POSSIBLES.
			case WWSF: // Won When Saw Flop
				return "COUNT(case when ACTION_FLOP_1 > 0 AND RESULT IN (" + HandFinalResult.FLOP_COLLECT + ","
						+ HandFinalResult.TURN_COLLECT + "," + HandFinalResult.RIVER_COLLECT + "," + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
						+ HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") then 1 else null end)";
			case LWSF: // Lost When Saw Flop
				return "COUNT(case when ACTION_FLOP_1 > 0 AND RESULT IN (" + HandFinalResult.FLOP_FOLD + ","
						+ HandFinalResult.TURN_FOLD + "," + HandFinalResult.RIVER_FOLD + "," + HandFinalResult.FLOP_LOOSE_SHOWDOWN + ","
						+ HandFinalResult.TURN_LOOSE_SHOWDOWN + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") then 1 else null end)";
			// TOTAL_LOOSE and TOTAL_WIN span preflop to river results. Their POSSIBLES is
			// COUNT(RESULT), every hand with a non-null result.
			case TOTAL_LOOSE:
				return "COUNT(case when " + "RESULT IN (" + HandFinalResult.PREFLOP_FOLD + "," + HandFinalResult.PREFLOP_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.TURN_LOOSE_SHOWDOWN + "," + HandFinalResult.RIVER_FOLD + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN
						+ ") then 1 else null end)";
			case TOTAL_WIN:
				return "COUNT(case when " + "RESULT IN (" + HandFinalResult.PREFLOP_COLLECT + "," + HandFinalResult.PREFLOP_WIN_SHOWDOWN
						+ "," + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_COLLECT
						+ "," + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_COLLECT + ","
						+ HandFinalResult.RIVER_WIN_SHOWDOWN + ") then 1 else null end)";
			// Hands with at least one NB_C or NB_BR count, overall or on a single street.
			case INV:
				return "COUNT(case when NB_C + NB_BR > 0 then 1 else null end)";
			case INV_FLOP:
				return "COUNT(case when NB_C_F + NB_BR_F > 0 then 1 else null end)";
			case INV_TURN:
				return "COUNT(case when NB_C_T + NB_BR_T > 0 then 1 else null end)";
			case INV_RIVER:
				return "COUNT(case when NB_C_R + NB_BR_R > 0 then 1 else null end)";
			// Statistics without a case leave countTimes as the empty string.
			default:
				break;
			}
		}

		// drop a dangling AND left at the end of a generated condition
		return countTimes.replace(" AND then ", " then ");
	}

	/**
	 * Counts, per bucket of the chosen column, the hands where the statistic was done, or not done
	 * when statistic_not_done is set and a not-done condition exists. Bucket values and counts are
	 * read as integers. Statistic filters are applied for the query and restored after the
	 * connection is closed.
	 */
	public Hashtable<Integer, Integer> getRepartition(FilterNode currentNode, PokerGame game, int pseudo, StatisticDetailType repartitionType, StatisticConfiguration statisticConfiguration) {
		// Keys are bucket values and values are TIMES counts; with GROUP BY, each bucket appears
		// once.
		Hashtable<Integer, Integer> repartition = new Hashtable<>();
		Properties save = new Properties();
		int nbhands;
		int val;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			// GROUP_HOLECARDS is both the default and the marker for the starting-hand grouping
			// handled below. Amount and hand-rank breakdowns use the column of the same name.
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
			// Hole-card grouping selects an expression from StartingHandGroups and uses the column
			// name derived from it for GROUP BY and for reading values.
			if ("GROUP_HOLECARDS".equals(repartitionStR)) {
				select = StartingHandGroups.getSqlSelect();
				repartitionStR = StartingHandGroups.getSqlColumn(select);
			}
			// getWhereNotDone can return null for statistics without not-done cases; the normal
			// done count is then used even though the flag is set.
			String notDoneStr = currentNode.getFilterBoolean("statistic_not_done") ? getWhereNotDone(statisticConfiguration.getStatistic()) : null;
			// The not-done fragment ends in " AND ", so the same replace as in getCountTimes
			// removes it before "then".
			String countTimes = notDoneStr != null ? ("COUNT(case when " + notDoneStr + "then 1 else null end)").replace(" AND then ", " then ") : getCountTimes(statisticConfiguration.getStatistic());
			String sqlStr = "select sql_no_cache " + select + "," + countTimes + " AS TIMES";
			connection = SelnolinApplication.getDataRepository().getConnection("hands.reloadResultsTable");
			// save starts as an empty Properties and is replaced here by the values that
			// applyStatisticFilters saved.
			save = applyStatisticFilters(currentNode, statisticConfiguration);
			// An empty sort and sortDirection add no ORDER BY. The breakdown's GROUP BY is passed
			// with a leading space.
			pstmt = makePSTMTForHandsSummaries(connection, sqlStr, " GROUP BY " + repartitionStR, currentNode, game, "", "", pseudo, false, false, "getRepartition");
			res = pstmt.executeQuery();
			while (res.next()) {
				nbhands = res.getInt("TIMES");
				// The bucket is read by column name, so repartitionStR must match a column or
				// alias in the select.
				val = res.getInt(repartitionStR);
				repartition.put(val, nbhands);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(connection, pstmt, res);
		}
		// Runs after the finally block, so the filters are restored whether or not the query
		// succeeded.
		restoreStatisticFilters(currentNode, save);
		return repartition;
	}

	/**
	 * Prefixes ID, NOTES and SITE_ID, matched without regard to case, with the hands alias. Other
	 * sort expressions, including ones already qualified, pass through unchanged.
	 */
	private static String qualifyHandsColumn(String sort) {
		if ("ID".equalsIgnoreCase(sort) || "NOTES".equalsIgnoreCase(sort) || "SITE_ID".equalsIgnoreCase(sort)) {
			return "hands." + sort;
		}
		return sort;
	}

	/**
	 * Only ASC or DESC, after trimming and ignoring case, reach the SQL. Any other text becomes an
	 * empty string, which leaves the database's default order.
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
	 * Names the per-player hand-count column in PLAYERS for the module and money type. Returns
	 * null when money is null or the named update has not been applied. Any money other than CASH
	 * and FPP maps to PLAY. Example: module 2 with CASH gives NBHANDS_O2_CASH_P.
	 */
	public String getPlayerHandsColumn(int module, PokerVariables.Money money) {
		if (money != null && SelnolinApplication.getParametersService().updateExists("checkPlayerHandCountersV2_1548")) {
			return "NBHANDS_O" + module + "_" + (money == PokerVariables.Money.CASH ? "CASH" : money == PokerVariables.Money.FPP ? "FPP" : "PLAY") + "_P";
		} else {
			return null;
		}
	}

	/**
	 * True when the node limits opponents by hand count with player_min_hands or player_max_hands.
	 * The other parameters do not affect the answer.
	 */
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
	 * Decides whether the tournaments table must be joined. The answer is true for
	 * current-session, session-name or seat-count nodes, for sorts on tournament aggregates, for
	 * repartition types 38, 46 and 50, or when any filter key listed below is present. Later
	 * checks run only while the answer is still false.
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
				// For tab 8 the period is resolved here, which writes start_date and, for some
				// ids, end_date into the node's filters. A period that yields a start date
				// therefore makes a date key below present and the answer true. The call changes
				// the node, not a copy.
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
			// These keys are checked on every tab. Most are filters that setWhereGames turns into
			// tournament-table conditions.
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

	/**
	 * sort must not be null. True when sorting by opponent pseudo or when a filter names the
	 * opponent player, since both need the PLAYERS join.
	 */
	private boolean needsVilainPlayer(Properties filters, String sort) {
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

	/**
	 * True when any opponent hand filter is set, which needs an opponent hands table joined. sort
	 * is not consulted.
	 */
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

	/**
	 * These four keys are the ones getWhereHandsPlayerId writes against hand_infos columns, so
	 * their presence requires that join.
	 */
	private boolean needsHandInfos(Properties filters) {
		return filters.containsKey("nbplayers_flop_min") || filters.containsKey("nbplayers_flop_max") || filters.containsKey("hand_showdown_hu") || filters.containsKey("hand_showdown_multiway");
	}

	/**
	 * hand_levels is needed for level filters, for sorts that name a hand_levels column, and for
	 * repartition type 52.
	 */
	private boolean needsHandLevels(Properties filters, String sort, int repartitionType) {
		return filters.containsKey("level_min") || filters.containsKey("level_max") || sort.contains("hand_levels.") || repartitionType == 52;
	}

	/**
	 * Overload with repartition type 0, which matches none of the repartition checks in needsGames
	 * or needsHandLevels.
	 */
	public PreparedStatement makePSTMTForHandsSummaries(Connection connection, String select, String groupby, FilterNode currentNode, PokerGame currentPokerGame, String sort, String sortDirection, int id, boolean needsCurrency, boolean live, String origin) {
		return makePSTMTForHandsSummaries(connection, select, groupby, 0, currentNode, currentPokerGame, sort, sortDirection, id, needsCurrency, live, origin);
	}

	/**
	 * Builds and prepares the hands query: select, FROM with the joins the filters need, WHERE,
	 * groupby and ORDER BY. The caller supplies the connection and must close the returned
	 * statement. Dates are bound as parameters, end date first. Failures are logged and not
	 * rethrown; the result is null when they happen before a statement is prepared.
	 */
	public PreparedStatement makePSTMTForHandsSummaries(Connection connection, String select, String groupby, int repartitionType, FilterNode currentNode, PokerGame currentPokerGame, String sort, String sortDirection, int id, boolean needsCurrency, boolean live, String origin) {

		PreparedStatement pstmt = null;
		ResultSet res = null;

		try {
			// sort must not be null; an empty string means no sorting.
			boolean needsHandsViews = currentNode.getFilterBoolean("hand_recent_views", false) || sort.equals("HANDS_VIEWS.VIEW_DATE_H");

			// Specialty restrictions from the HUD options are written against tournament columns,
			// so they force the tournaments join as well.
			boolean needsGames = needsGames(currentNode, repartitionType, sort) || getHudSpecialties(currentNode, id) != null;
			boolean vilainGames = needsVilainGames(currentNode, repartitionType, sort);
			boolean vilainPlayer = needsVilainPlayer(currentNode.getFilters(), sort);
			boolean vilainHand = needsVilainHand(currentNode.getFilters(), sort);
			String vilainTableName = getNameHandTableVilainHands(currentNode, id);
			// getNameTableHands picks the _H or _O summary table, depending on whether the id is
			// one of the user's own pseudos. Every other table is joined to the alias hands.
			String sqlFROM = " from " + getNameTableHands(currentNode, id) + " as hands";
			String sqlWHERE = " WHERE ";
			// Module 2 rows get optional bonus and rake data; LEFT JOIN keeps hands that have no
			// such rows.
			if (currentNode.getModule() == 2) {
				sqlFROM += " LEFT JOIN hand_bonuses ON hands.HAND_ID = hand_bonuses.HAND_ID_B";
				sqlFROM += " LEFT JOIN hand_rakes ON hands.HAND_ID = hand_rakes.HAND_ID_R";
			}
			// The EV tables are joined only when the select or sort text mentions them, found by
			// plain substring search.
			if (select.contains("hand_vs_hero_ev.") || sort.contains("hand_vs_hero_ev.")) {
				sqlFROM += " LEFT JOIN hand_vs_hero_ev ON hands.HAND_ID = hand_vs_hero_ev.HAND_ID_V AND hands.HAND_NUM = hand_vs_hero_ev.HAND_NUM_V AND hands.SEAT = hand_vs_hero_ev.SEAT_V";
			}
			if (select.contains("hand_line_ev.") || sort.contains("hand_line_ev.")) {
				sqlFROM += " LEFT JOIN hand_line_ev ON hands.HAND_ID = hand_line_ev.HAND_ID_LE AND hands.HAND_NUM = hand_line_ev.HAND_NUM_LE AND hands.SEAT = hand_line_ev.SEAT_LE";
			}
			if (vilainHand) {
				// For a player outside the own pseudos, once the named update exists, opponent
				// filters use the per-module _any_ table keyed by VILAIN_KEY_ID. Otherwise the
				// opponent table is matched on hand id and VILAIN_ID.
				boolean myHands = id == 0 || SelnolinApplication.getParametersService().getAllMyPseudos().contains(id);
				if (!myHands && SelnolinApplication.getParametersService().updateExists("checkVilainViewsV2_1550")) {
					String vilainTableNameAny = "hands_summaries_vilain_any_" + currentNode.getModule();
					sqlFROM += " JOIN " + vilainTableNameAny + " ON hands.ID = " + vilainTableNameAny + ".VILAIN_KEY_ID AND " + vilainTableNameAny + ".VILAIN_HAND_ID IS NOT NULL";
				} else {
					sqlFROM += " JOIN " + vilainTableName + " ON hands.HAND_ID = " + vilainTableName + ".VILAIN_HAND_ID AND " + vilainTableName + ".vilain_PLAYER_ID=hands.VILAIN_ID";
				}
			}
			// An inner join: hands without a hand_infos row are excluded whenever one of those
			// filters is set.
			if (needsHandInfos(currentNode.getFilters())) {
				sqlFROM += " JOIN hand_infos ON hands.HAND_ID = hand_infos.HAND_ID_I AND hands.HAND_NUM = hand_infos.HAND_NUM_I";
			}
			// A LEFT JOIN, so hands without a level row remain; the level filters compare
			// COALESCE(LEVEL_L, 0).
			if (needsHandLevels(currentNode.getFilters(), sort, repartitionType)) {
				sqlFROM += " LEFT JOIN hand_levels ON hands.HAND_ID = hand_levels.HAND_ID_L AND hands.HAND_NUM = hand_levels.HAND_NUM_L";
			}

			// Comma joins put their matching conditions in sqlWHERE, each ending in " AND ", so
			// the clauses from getWhereHandsPlayerId can follow directly.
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
			String vilainHandsFieldNameStr = null;
			// The opponent hand-count column depends on the node's current_money when set,
			// otherwise on the global money setting.
			if (vilainGames) {
				PokerVariables.Money currentMoney;
				if (currentNode.getFilters().containsKey("current_money")) {
					currentMoney = PokerVariables.Money.get(Integer.parseInt(currentNode.getFilters().getProperty("current_money")));
				} else {
					currentMoney = SelnolinApplication.getParametersService().getGlobalMoney();
				}
				vilainHandsFieldNameStr = getPlayerHandsColumn(currentNode.getModule(), currentMoney);
			}
			// PLAYERS is joined through hands.VILAIN_ID, so the player rows it brings are the
			// opponents'.
			if (vilainPlayer || vilainHandsFieldNameStr != null) {
				sqlFROM += ", PLAYERS";
				sqlWHERE += " hands.VILAIN_ID=PLAYERS.ID AND ";
			}
			// Each bound is appended as " ... AND" without a trailing space, so cutting 4
			// characters removes the last " AND". Rows with PLAYERS.PERSO=true pass whatever the
			// bounds. Example: player_min_hands 100 gives "(PLAYERS.PERSO=true OR (
			// PLAYERS.<column>>= 100))".
			if (vilainHandsFieldNameStr != null) {
				String sWhereVilainsGames = "";
				if (currentNode.getFilters().containsKey("player_min_hands")) {
					// The value is trimmed and parsed as a long. A non-integer value throws, which
					// lands in the outer catch and stops the statement from being built.
					sWhereVilainsGames += " PLAYERS." + vilainHandsFieldNameStr + ">= " + Long.parseLong(currentNode.getFilters().getProperty("player_min_hands").trim()) + " AND";
				}
				if (currentNode.getFilters().containsKey("player_max_hands")) {
					sWhereVilainsGames += " PLAYERS." + vilainHandsFieldNameStr + "<= " + Long.parseLong(currentNode.getFilters().getProperty("player_max_hands").trim()) + " AND";
				}
				if (sWhereVilainsGames.length() > 0) {
					sWhereVilainsGames = sWhereVilainsGames.substring(0, sWhereVilainsGames.length() - 4);
					sqlWHERE += " (PLAYERS.PERSO=true OR (" + sWhereVilainsGames + ")) AND ";
				}
			}

			// start_date and end_date present before setPeriod runs are saved here and written
			// back after binding, so resolving the period changes the node's dates only for this
			// query. Keys that were absent and get added by setPeriod stay in the node.
			long startDate = 0;
			long endDate = 0;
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
			// sample_start can only move the start later: the larger of the period start and
			// sample_start is used.
			if (filters.containsKey("sample_start")) {
				startDate = Math.max(startDate, Long.parseLong(filters.getProperty("sample_start")));
			} else if (currentNode.getNbHandsMax() > 0) {
				// Limit the sample to the most recent hands: find the start date of the oldest one kept
				boolean nbHandsMax = currentNode.getFilters().containsKey("hud_method_hero") || currentNode.getFilters().containsKey("hud_method_opponents");
				// With a HUD method key present, getWhereHandsPlayerId runs in its reduced mode.
				// It then leaves out the hand-only filters and the stat_stack bounds, so the
				// sample is taken from a wider set of hands.
				String whereHandsPlayerId = getWhereHandsPlayerId(currentNode, repartitionType, sort, currentPokerGame, id, nbHandsMax, startDate, endDate, live).toString();
				// Skips the newest N hands and reads the start date of the next one; the main
				// query then keeps hands strictly newer than that. Example: N=100 returns the
				// 101st newest start date, so the 100 newest hands remain, or fewer when several
				// share that date.
				pstmt = connection
						.prepareStatement("select sql_no_cache start_date" + sqlFROM + sqlWHERE + whereHandsPlayerId + " order by start_date DESC limit " + currentNode.getNbHandsMax() + ", 1");
				// Placeholders are bound in the order getWhereHandsPlayerId writes them: the end
				// date first, then the start date. A zero date has neither a placeholder nor a
				// binding.
				int i = 0;
				if (endDate > 0) {
					i++;
					pstmt.setTimestamp(i, new Timestamp(endDate));
				}
				if (startDate > 0) {
					i++;
					pstmt.setTimestamp(i, new Timestamp(startDate));
				}
				res = pstmt.executeQuery();
				// With N or fewer matching hands there is no row, and startDate keeps its previous
				// value.
				if (res.next()) {
					startDate = res.getTimestamp(1).getTime();
				}
				// Closed here because pstmt is reused for the main query; res is closed again in
				// the finally block.
				pstmt.close();
				res.close();
			}

			// The full clause list this time, with the start date possibly raised by the
			// nbHandsMax lookup.
			String sWHERE = getWhereHandsPlayerId(currentNode, repartitionType, sort, currentPokerGame, id, false, startDate, endDate, live).toString();
			String SQLSTR = select + sqlFROM + sqlWHERE + sWHERE;

			// With no conditions at all the text ends in " WHERE " (7 characters), which is cut
			// off.
			if (SQLSTR.endsWith(" WHERE ")) {

				SQLSTR = SQLSTR.substring(0, SQLSTR.length() - 7);
			}

			StringBuffer sql = new StringBuffer(SQLSTR);

			if (!groupby.isEmpty()) {
				sql.append(groupby);
			}
			// Any sort other than PLAYERS.PSEUDO goes through the numeric key below; an empty sort
			// adds no ORDER BY.
			if (!sort.isEmpty() && !sort.equals("PLAYERS.PSEUDO")) {
				// hands.ID breaks ties between equal sort values. For example, a value of 3 with
				// ID 42 sorts as 3000000042. This keeps the order by sort value only while IDs
				// stay below 1,000,000,000. The decimal factor keeps a date (20240116000000 as a
				// number) from overflowing BIGINT.
				sql.append(" ORDER BY ((" + qualifyHandsColumn(sort) + "*1000000000.0)+hands.ID) " + sortDirectionKeyword(sortDirection));
			} else if (!sort.isEmpty() && sort.equals("PLAYERS.PSEUDO")) {
				// The opponent pseudo is ordered by its own value, without the hands.ID tiebreak
				// formula.
				sql.append(" ORDER BY " + sort + " " + sortDirectionKeyword(sortDirection));
			}
			String query = sql.toString();
			// A leftover trailing " AND " loses its last four characters. One placed before ORDER
			// or GROUP BY is removed by the replaces below.
			if (query.endsWith(" AND ")) {
				query = query.substring(0, query.length() - 4);
			}
			query = query.replace(" AND ORDER", " ORDER").replace(" AND GROUP BY", " GROUP BY");

			// A forward-only, read-only statement with fetch size Integer.MIN_VALUE is how MySQL
			// Connector/J is asked to stream rows one by one. While such a result set is open, the
			// same connection cannot run other statements.
			pstmt = connection.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			pstmt.setFetchSize(Integer.MIN_VALUE);
			// Bound in the same order as the nbHandsMax query: end date, then start date.
			int i = 0;
			if (endDate > 0) {
				i++;
				pstmt.setTimestamp(i, new Timestamp(endDate));
			}
			if (startDate > 0) {
				i++;
				pstmt.setTimestamp(i, new Timestamp(startDate));
			}

			// Puts the node's own dates back now that the effective ones are bound.
			if (oldefiltrestartDate > 0) {
				filters.setProperty("start_date", "" + oldefiltrestartDate);
			}
			if (oldefiltreendDate > 0) {
				filters.setProperty("end_date", "" + oldefiltreendDate);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			// Closes only the result set of the nbHandsMax lookup. When that lookup did not run,
			// res is null and the exception is ignored.
			try {
				res.close();
			} catch (Exception ex) {
			}
		}
		// The caller executes and closes this statement; the connection stays open.
		return pstmt;
	}
	/**
	 * WHERE text for the tournaments table: the player condition, then the money, variant, date
	 * and session conditions and the game filters added by setWhereTournaments. Each fragment ends
	 * in " AND " and nothing is trimmed here. When an end or start date is set, the text holds "?"
	 * placeholders, end date first.
	 */
	public StringBuffer getWhereGamePlayerId(FilterNode node, int playerId, boolean live) {
		StringBuffer where = new StringBuffer(20000);
		// A positive id selects that player's aliases, or only the player when getAliases returns
		// none. Example: aliases [30, 31] give "PLAYER_ID_T IN (30,31)", so the id itself is
		// included only when the alias list contains it.
		if (playerId > 0) {
			List<Integer> aliasIds = SelnolinApplication.getPlayerService().getAliases(playerId);
			if (aliasIds.isEmpty()) {
				where.append("PLAYER_ID_T =" + playerId + " AND ");
			} else {
				where.append("PLAYER_ID_T IN (" + Joiner.on(',').join(aliasIds) + ") AND ");
			}
		} else { // at 0 = sum all player_ids
			// An id of 0 or below means all used own pseudos. With none, PLAYER_ID_T = -1 is
			// written, which only matches rows stored with player id -1.
			List<Integer> usedPlayerIds = SelnolinApplication.getParametersService().getAllMyPseudosUsed();
			if (!usedPlayerIds.isEmpty()) {
				where.append("PLAYER_ID_T IN (");
				String playerStr = "";
				for (int player : usedPlayerIds) {
					playerStr += player + ",";
				}
				// Drops the trailing comma of the joined ids.
				playerStr = playerStr.substring(0, playerStr.length() - 1);
				where.append(playerStr + ") AND ");
			} else {
				where.append("PLAYER_ID_T = -1 AND ");
			}
		}

		// Money, variant, dates, current session and the game filters follow the player condition.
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
			// The own-pseudo test, the same as in getNameTableHands, chooses between the node's
			// hero method and its opponents method. The node's module is passed as the session
			// type.
			boolean hero = playerId == 0 || SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId);
			hudSpecialties = getHudSpecialties(node.getFilters(), node.getModule(),
					hero ? node.getMethodHero() : node.getMethodOpponents());
		}
		return hudSpecialties;
	}

	/**
	 * Appends tournament-table conditions from the node's game filters to where, each ending in "
	 * AND ". Values are inserted as text, so list keys such as structures must already hold
	 * comma-separated values. Errors are logged, and what was appended so far stays in where.
	 */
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
			// A getCategory result above -2 is written as one CATEGORY_T value; otherwise a
			// present categories key is used as an IN list.
			if (node.getCategory("categories") > -2) {
				where.append("CATEGORY_T=" + node.getCategory("categories") + " AND ");
			} else if (filters.containsKey("categories")) {
				String categories = filters.getProperty("categories");
				where.append("CATEGORY_T IN ( " + categories + ") AND ");
			}
			// nofpp must be present and true; it keeps tournaments with a positive BUYIN.
			if (filters.containsKey("nofpp") && node.getFilterBoolean("nofpp")) {
				where.append("BUYIN >0 AND ");
			}
			if (filters.containsKey("session_name")) {
				// Single quotes become %, so the value can sit inside the quoted LIKE pattern,
				// where % matches any text.
				String gameName = node.getFilterString("session_name").trim().replace("'", "%");
				// "ID:" followed by ids selects tournaments by id. Example: "ID: 5, 9" gives
				// "(ID_T=5 OR ID_T=9) AND ". Each id goes through Long.valueOf, so a non-numeric
				// id throws and ends this method through the catch.
				if (gameName.startsWith("ID:")) {
					String[] tids = gameName.replace("ID:", "").trim().split(",");
					if (tids.length > 0) {
						where.append("(");
						int k = 0;
						for (String tid : tids) {
							where.append("ID_T=" + Long.valueOf(tid.trim()));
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
			// Limits are compared in hundredths after rounding both sides: 0.25 becomes 25 and
			// matches a BIGBLIND_T of 0.25.
			if (filters.containsKey("real_limit_min")) {
				where.append("round(BIGBLIND_T*100) >=" + Math.round(node.getFilterFloat("real_limit_min", 0f) * 100) + " AND ");
			}
			if (filters.containsKey("real_limit_max")) {
				where.append("round(BIGBLIND_T*100) <="+ Math.round(node.getFilterFloat("real_limit_max", 0f) * 100) + " AND ");
			}
			// The blinds bounds compare BIGBLIND with the raw text, without the rounding used for
			// the real limits.
			if (filters.containsKey("blinds_min")) {
				where.append("BIGBLIND >=" + filters.getProperty("blinds_min") + " AND ");
			}
			if (filters.containsKey("blinds_max")) {
				where.append("BIGBLIND <=" + filters.getProperty("blinds_max") + " AND ");
			}
			// min_hands is exclusive and max_hands is inclusive: min 10 and max 20 keep games with
			// 11 to 20 hands.
			if (filters.containsKey("min_hands")) {
				where.append("NBHANDS >" + filters.getProperty("min_hands") + " AND ");
			}
			if (filters.containsKey("max_hands")) {
				where.append("NBHANDS <=" + filters.getProperty("max_hands") + " AND ");
			}
			// nbseats is an IN list of seat counts; seats_min and seats_max are inclusive bounds.
			if (filters.containsKey("nbseats")) {
				where.append("SEATS IN (" + filters.getProperty("nbseats") + ") AND ");
			}
			if (filters.containsKey("seats_min")) {
				where.append("SEATS >=" + filters.getProperty("seats_min") + " AND ");
			}
			if (filters.containsKey("seats_max")) {
				where.append("SEATS <=" + filters.getProperty("seats_max") + " AND ");
			}
			// The weekday comes from the column expression that getDayStartColumn returns for
			// START_DATE_T, and dayofweek numbers Sunday as 1.
			if (filters.containsKey("day_of_week")) {
				where.append("dayofweek(" + SelnolinApplication.getParametersService().getDayStartColumn("START_DATE_T") + ") IN ("
						+ filters.getProperty("day_of_week") + ") AND ");
			}
			if (filters.containsKey("schedules")) {
				where.append("hour(start_date_T) IN (" + filters.getProperty("schedules")
						+ ") AND ");
			}
			// Equal limits select exactly that value. Otherwise the range is above min and up to
			// max, the same scheme as in getWhereHandsPlayerId.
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
			// The value compared is PRIZEPOOL/BUYIN rounded to two decimals for special types 12,
			// 20 and 23 with positive buy-in and prize pool, and 0 for any other game. Those other
			// games pass a minimum of 0 and fail any positive minimum.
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

			// Module 1 reads level data by correlated subquery on game_levels, with 0 when no row
			// exists, and rounds the stack amounts. The other modules compare unrounded products.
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
				// Example: a starting_stacks_money_min of 1500 keeps games whose
				// round(BB_START_T*BIGBLIND_T) is at least 1500.
				if (filters.containsKey("starting_stacks_money_min")) {
					where.append(
							"round(BB_START_T*BIGBLIND_T)>=" + filters.getProperty("starting_stacks_money_min") + " AND ");
				}
				if (filters.containsKey("starting_stacks_money_max")) {
					where.append(
							"round(BB_START_T*BIGBLIND_T)<=" + filters.getProperty("starting_stacks_money_max") + " AND ");
				}
				// The percent bounds scale the tournament starting stack: a minimum of 50 keeps
				// hands whose start stack in money is at least half of
				// round(BB_START_T*BIGBLIND_T).
				if (filters.containsKey("starting_stacks_percentage_min")) {
					where.append("round(BB_START*BIGBLIND)>=" + filters.getProperty("starting_stacks_percentage_min") + "*"
							+ "round(BB_START_T*BIGBLIND_T)" + "/100 AND ");
				}
				if (filters.containsKey("starting_stacks_percentage_max")) {
					where.append("round(BB_START*BIGBLIND)<=" + filters.getProperty("starting_stacks_percentage_max") + "*"
							+ "round(BB_START_T*BIGBLIND_T)" + "/100 AND ");
				}
				// Compares the hand's BIGBLIND with a percentage of the rounded starting stack: a
				// minimum of 5 with a stack of 2000 requires BIGBLIND of at least 100.
				if (filters.containsKey("blinds_percentage_min")) {
					where.append("BIGBLIND>=" + filters.getProperty("blinds_percentage_min") + "*" + "round(BB_START_T*BIGBLIND_T)"
							+ "/100 AND ");
				}
				if (filters.containsKey("blinds_percentage_max")) {
					where.append("BIGBLIND<=" + filters.getProperty("blinds_percentage_max") + "*" + "round(BB_START_T*BIGBLIND_T)"
							+ "/100 AND ");
				}
			} else { // cash
				// Same stack filters without rounding on either side.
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
			// Applies only when recent_views is true, not merely present.
			if (node.getFilterBoolean("recent_views", false)) {
				where.append("VIEW_DATE_T>0 AND ");
			}
			// Restricts to games of the session that the game repository reports as current.
			if (node.isCurrentSession()) {
				where.append("HUD_T=" + SelnolinApplication.getGameRepository().getCurrentGameSessionId() + " AND ");
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	// appends the money, variant, date and session conditions, then the game filters
	private void setWhereTournaments(FilterNode node, StringBuffer where, boolean live) {
		// Adds the money, variant, date and session conditions, then calls setWhereGames. The
		// dates come from the node after setPeriod, written as placeholders with the end date
		// first, the same order as getWhereHandsPlayerId.
		Properties filters = node.getFilters();
		try {
			PokerVariables.Money money = SelnolinApplication.getParametersService().getGlobalMoney();
			// CASH keeps currencies from EURO upward, FPP keeps exactly FPP, and play money keeps
			// anything below FPP. Other money values add nothing.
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
			// Live queries skip the variant restriction.
			if (!live && variants != null) {
				where.append("GAME_VARIANT IN (" + variants + ") AND ");
			}
			// Resolving the period writes start_date and possibly end_date into the node, and they
			// are read back on the next lines.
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

	/**
	 * Own pseudos, and id 0 meaning all of them, read the _H table of the module; any other player
	 * reads the _O table. Example: module 2 with another player's id gives hands_summaries_V2_O2.
	 */
	public String getNameTableHands(FilterNode node, int playerId) {
		String nameTable;

		if (playerId == 0 || SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId)) {
			nameTable = "hands_summaries_V2_H" + node.getModule();
		} else {
			nameTable = "hands_summaries_V2_O" + node.getModule();
		}
		return nameTable;
	}

	/**
	 * The table name depends only on the module; playerId is not used.
	 */
	public String getNameHandTableVilainHands(FilterNode node, int playerId) {
		String nameTable = "hands_summaries_vilain_" + node.getModule();
		return nameTable;
	}

	/**
	 * Same own-pseudo test as getNameTableHands, giving tournaments_V2_H or tournaments_V2_O
	 * followed by the module.
	 */
	public String getNameTableTournaments(FilterNode node, int playerId) {
		String nameTable;
		if (playerId == 0 || SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId)) {
			nameTable = "tournaments_V2_H" + node.getModule();
		} else {
			nameTable = "tournaments_V2_O" + node.getModule();
		}
		return nameTable;
	}

	/**
	 * Builds the WHERE body for the hands alias: player, variant, games, specialties, money, time,
	 * stack, pot, opponent, hand and statistic filters. Each clause is appended with " AND ", and
	 * the last one is cut at the end. With nbHandsMax true, the hand-only part and the stat_stack
	 * bounds are skipped. Dates appear as "?" placeholders, end before start, and the caller binds
	 * them.
	 */
	public StringBuffer getWhereHandsPlayerId(FilterNode node, int repartitionType, String sort,
			PokerGame game,
			int playerId, boolean nbHandsMax, long startDate, long endDate, boolean live) {

		StringBuffer where = new StringBuffer(20000);

		// ********************************************************************
		// PARTIE COMMUNE MAIN ET PLAYER

		// Joueur
		if (playerId > 0) {
			// Same alias rule as getWhereGamePlayerId, on hands.PLAYER_ID.
			final List<Integer> aliasIds = SelnolinApplication.getPlayerService().getAliases(playerId);
			if (aliasIds.isEmpty()) {
				where.append("hands.PLAYER_ID =" + playerId + " AND ");
			} else {
				where.append("hands.PLAYER_ID IN (" + Joiner.on(',').join(aliasIds) + ") AND ");
			}
		} else {
			// An id of 0 or below means all used own pseudos. With none, no player condition is
			// added here, while getWhereGamePlayerId writes -1 in that case.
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
				// Uses the same needsGames test as makePSTMTForHandsSummaries, so tournament
				// conditions are added only when that method joined the tournaments table.
				setWhereGames(node, where);
			}

			// Specialties
			final String hudSpecialties = getHudSpecialties(node, playerId);
			// HUD specialties become a SPECIAL_TYPE restriction. getHudSpecialties returns null
			// when a specialty filter takes precedence.
			if (hudSpecialties != null) {
				where.append("SPECIAL_TYPE IN (" + hudSpecialties + ") AND ");
			}

			// Argent: cash, FPP ou play money
			PokerVariables.Money money;
			// The node's current_money wins over the global money setting.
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

			// schedules lists start hours of the hand; setWhereGames may add the same filter on
			// the tournament start time.
			if ((filters.containsKey("schedules"))) {
				where.append("hour(start_date) IN (" + filters.getProperty("schedules") + ") AND ");
			}
			// Equal limits select one LIMIT_DETAILS value; otherwise the range is above min and up
			// to max, as in setWhereGames.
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
			// The end bound is written before the start bound, and makePSTMTForHandsSummaries
			// binds them in that order. Both bounds are exclusive.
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
			// The stacks_bb bounds are inclusive on both ends.
			if (filters.containsKey("stacks_bb_max")) {
				where.append("BB_START <=" + filters.getProperty("stacks_bb_max") + " AND ");
			}

			// The stat_stack bounds come from applyStatisticFilters and are left out of the
			// nbHandsMax sample query. The minimum is exclusive and the maximum inclusive: 20 and
			// 40 keep 20 < BB_START <= 40. Values pass through DataConfiguration.toSql.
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
			// Money bounds multiply the starting stack in big blinds by the hand's BIGBLIND.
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
			// Pot bounds in big blinds divide POT_SIZE by BIGBLIND; the money bounds below compare
			// POT_SIZE itself.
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
				// Opponent categories follow the same single-value-or-list rule as the other
				// category filters, on CATEGORY_MANUAL.
				final String categories = filters.getProperty("vilain_categories");
				where.append("CATEGORY_MANUAL IN ( " + categories + ") AND ");
			}

			// Nom adversaire
			if (filters.containsKey("vilain_name")) {
				// Single quotes become % inside the quoted LIKE pattern, and the name matches
				// anywhere in PSEUDO.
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
			// nbplayers bounds are inclusive and use the hands row's NBPLAYERS.
			if (filters.containsKey("nbplayers_max")) {
				where.append("NBPLAYERS <=" + filters.getProperty("nbplayers_max") + " AND ");
			}

			// Filtre multiway/hu flop (hand_infos)
			if (filters.containsKey("nbplayers_flop_min")) {
				where.append("hand_infos.NB_PLAYERS_FLOP >="
						+ filters.getProperty("nbplayers_flop_min") + " AND ");
			}
			// These columns belong to hand_infos, which makePSTMTForHandsSummaries joins when any
			// of these keys is present.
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
			// COALESCE treats hands without a hand_levels row as level 0, since the join is a LEFT
			// JOIN.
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
			// PERCENTAGE is rounded to a whole number before the comparison, so 49.6 counts as 50.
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

				// Reached only without hero_vs_player, when a game is given, the hero method is
				// global-or-vs-most-hands and the player is one of the own pseudos. Hands are then
				// limited to those against the opponent with most hands in that game; no condition
				// is added when that id is 0 or below.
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
					// Hand categories follow the single-value-or-list rule of the other category
					// filters, on CATEGORY.
					final String categories = filters.getProperty("hand_categories");
					where.append("CATEGORY IN ( " + categories + ") AND ");
				}

				// preflop_cards
				// ********************************************************************

				boolean holdemFilters = false;
				// Conditions are collected apart for the two variant groups so each applies only
				// to its own rows: holdemWhere to VARIANT below 4, omahaWhere to VARIANT above 3.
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

				// With both groups, each trailing AND is dropped and the text reads ((VARIANT<4
				// AND h) OR (VARIANT>3 AND o)) AND. Example: flop_combinations 5 with
				// final_combinations_o 7 keeps low-variant hands with HAND_RANK_F 5 and
				// high-variant hands with HAND_RANK_FINAL 7.
				if (holdemFilters && omahaFilters) {
					where.append(" ((VARIANT<4 ");
					if (holdemWhere.toString().endsWith(" AND ")) {
						where.append(" AND ");
						// delete(length-4, length-1) removes "AND" and keeps the spaces around it.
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
					// Only the first group: high-variant rows pass untouched, low-variant rows
					// must meet holdemWhere.
					if (holdemWhere.toString().endsWith(" AND ")) {
						holdemWhere = holdemWhere.delete(holdemWhere.length() - 4,
								holdemWhere.length() - 1);
					}
					where.append("(VARIANT>3 OR (" + holdemWhere + ")) AND ");
				} else if (omahaFilters) {
					// Only the second group: low-variant rows pass untouched, high-variant rows
					// must meet omahaWhere.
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
				// Pot bounds are inclusive on both ends.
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
				// COALESCE counts a missing BONUS as 0, so a minimum of 0 keeps hands without
				// bonus data.
				if (filters.containsKey("bonus_manual_max")) {
					where.append("COALESCE(BONUS, 0) <=" + filters.getProperty("bonus_manual_max")
							+ " AND ");
				}

				// Filtres sur statistiques
				// ********************************************************
				List<Statistic> statsToFilter = new ArrayList<Statistic>();
				// Up to six statistics, each stored as an id and resolved through Statistic.get.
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
				// The not-done form applies only to the main statistic, and only when
				// statistic_not_done parses as true.
				Statistic notDone = null;
				if (Boolean.parseBoolean(filters.getProperty("statistic_not_done"))
						&& filters.containsKey("statistic")) {
					notDone = Statistic.get(Integer.parseInt(filters
							.getProperty("statistic")));
				}
				for (final Statistic statistic : statsToFilter) {

					final StatisticType statisticType = statistic.getStatisticType();
					// The three empty-street statistics are written directly as both action
					// columns equal to -1, and skip the amount filters.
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

					// getWhereDone swaps in the not-done condition for the main statistic when one
					// exists; otherwise the done condition is used.
					if ((statisticType == StatisticVariables.StatisticType.PREFLOP_1)
							|| (statisticType == StatisticVariables.StatisticType.PREFLOP_2)) {

						// Statistique action
						where.append(getWhereDone(statistic, notDone, getWhereActionPreflop(statistic, false)));

						// Montants preflop
						final StatisticDetailType typeAmount = statistic.getAmountDetailType();
						// Amount bounds apply to the column matching the statistic's amount type,
						// inclusive on both ends. Statistics without a matching type ignore
						// amounts_min and amounts_max.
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
						// Opponent amount bounds use the same AMOUNT columns as the statistic's
						// own, chosen by the opponent amount type.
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
						// Same amount handling for the flop columns.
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
						// Same amount handling for the turn columns.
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
						// Same amount handling for the river columns.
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
				// Opponent statistics use the VILAIN_ columns, with no not-done or amount
				// handling.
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

    /**
     * Lower bound of a percentage group: groups 1 and 2 are the single values -1 and 0, groups 3
     * to 11 start at 1, 11, 21 and so on up to 81, and any other id starts at 91. With
     * getGroupIdMaxPercentage, group 5 covers 21 to 30.
     */
    public int getGroupIdMinPercentage(int percentageGroupId) {
        switch (percentageGroupId) {
            case 1:
                return -1;
            case 2:
                return 0;
            case 3:
                return 1;
            case 4:
                return 11;
            case 5:
                return 21;
            case 6:
                return 31;
            case 7:
                return 41;
            case 8:
                return 51;
            case 9:
                return 61;
            case 10:
                return 71;
            case 11:
                return 81;
        }
        return 91;
    }

    /**
     * Upper bound of a percentage group: group 3 ends at 10 and each next group ends 10 higher, up
     * to 90 for group 11. Any other id ends at 100, so the open group spans 91 to 100.
     */
    public int getGroupIdMaxPercentage(int percentageGroupId) {
        switch (percentageGroupId) {
            case 1:
                return -1;
            case 2:
                return 0;
            case 3:
                return 10;
            case 4:
                return 20;
            case 5:
                return 30;
            case 6:
                return 40;
            case 7:
                return 50;
            case 8:
                return 60;
            case 9:
                return 70;
            case 10:
                return 80;
            case 11:
                return 90;
        }
        return 100;
    }

    /**
     * Condition with column prefix ps: PF is 0, the first preflop action is 0 or below, and the
     * hand is not a big-blind preflop collect. Example: ps "VILAIN_" checks VILAIN_PF and
     * VILAIN_ACTION_PREFLOP_1. The text has no trailing AND.
     */
    public static String getWhereForcedPlay(String ps) {
        return ps + "PF = 0 AND " + ps + "ACTION_PREFLOP_1 <= 0 AND NOT (" + ps + "POSITION = " + PokerVariables.Position.BIG_BLIND.getId() + " AND " + ps + "RESULT = " + HandFinalResult.PREFLOP_COLLECT.getId() + ")";
    }

    /**
     * Condition for doing a preflop statistic, for the player or, with vilain, the opponent. The
     * four PF statistics, forced play, walk and fold at five-bet have fixed conditions. Counter
     * statistics go through getWhereVsPosCounters; the rest list their time statistics in IN lists
     * on the two preflop action columns.
     */
    public String getWhereActionPreflop(Statistic stat, boolean vilain) {
        String ps = vilain ? "VILAIN_" : "";
        String s1 = "";
        String s2 = "";
        if (stat == Statistic.Vpip) {
            return ps + "PF IN (" + PreflopAction.PF_PFR + "," + PreflopAction.PF_PFC + ") AND ";
        }
        if (stat == Statistic.PreflopRaise) {
            return ps + "PF IN (" + PreflopAction.PF_PFR + ") AND ";
        }
        if (stat == Statistic.PreflopCall) {
            return ps + "PF IN (" + PreflopAction.PF_PFC + ") AND ";
        }
        if (stat == Statistic.PreflopFold) {
            return ps + "PF IN (" + PreflopAction.PF_PFF + ") AND ";
        }
        if (stat == Statistic.ForcedPlay) {
            return getWhereForcedPlay(ps) + " AND ";
        }
        if (stat == Statistic.Walk) {
            return ps + "POSITION = " + PokerVariables.Position.BIG_BLIND.getId() + " AND " + ps + "ACTION_PREFLOP_1 <= 0 AND " + ps + "RESULT = " + HandFinalResult.PREFLOP_COLLECT.getId() + " AND ";
        }
        if (stat == Statistic.FoldAt5Bet) {
            // In opponent mode, hand_five_bet is matched on hands.VILAIN_ID instead of
            // hands.PLAYER_ID.
            return "EXISTS (SELECT 1 FROM hand_five_bet fb WHERE fb.HAND_ID_FB = hands.HAND_ID AND fb.PLAYER_ID_FB = hands." + (vilain ? "VILAIN_ID" : "PLAYER_ID") + " AND fb.HAND_NUM_FB = hands.HAND_NUM AND fb.FOLDED_FB = 1) AND ";
        }
        String counterWhere = getWhereVsPosCounters(StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(stat), ps);
        if (counterWhere != null) {
            return counterWhere;
        }
        // Statistics are concatenated into the IN lists as text, so their string form is what the
        // SQL compares.
        for (Statistic s : StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(stat)) {
            switch (s.getActionNumber()) {
                case 1:
                    s1 = s1 + "," + s;
                    break;
                default:
                    s2 = s2 + "," + s;
            }
        }
        String where = "";
        if (!s1.isEmpty()) {
            where = where + "(" + ps + "ACTION_PREFLOP_1 IN (" + s1.substring(1) + ") ) AND ";
        }
        // With both lists, the first column must match its list and the second must match its list
        // or -1. Example: time statistics A (action 1), B and C (action 2) give "(ACTION_PREFLOP_1
        // IN (A) ) AND ACTION_PREFLOP_2 IN (B,C, -1) AND ".
        if (!s2.isEmpty()) {
            if (s1.length() > 0) {
                s2 = s2 + ", -1";
            }
            where = where + ps + "ACTION_PREFLOP_2 IN (" + s2.substring(1) + ") AND ";
        }
        return where;
    }

    /**
     * Builds an OR of one clause per statistic for the counters that also depend on VS_POS.
     * Returns null when no statistic in the list is such a counter, so the caller falls back to
     * plain action lists. Once one is, the plain statistics in the same list get a simple equality
     * clause.
     */
    private static String getWhereVsPosCounters(List<Statistic> list, String ps)
    {
        String r = "";
        boolean done = false;
        for (Statistic s : list)
        {
            Statistic[] limpRaise = StatisticUtils.getOpenLimpedRaisedActions(s);
            Statistic sbShove = StatisticUtils.getSbShovedAction(s);
            Statistic[] sbLimp = StatisticUtils.getButtonLimpActions(s);
            String sq = getSqueezedCounterClause(s, ps);
            String w;
            if (sq != null)
            {
                w = sq;
                done = true;
            } else
            if (limpRaise != null)
            {
                // The shove counter requires VS_POS equal to vsShove and the other limp-raise
                // counters anything else. COALESCE makes a null VS_POS count as 0.
                String limpPos = StatisticUtils.isOpenLimpedShovedCounter(s) ? " = " + VsPosition.vsShove : " <> " + VsPosition.vsShove;
                w = ps + "ACTION_PREFLOP_2 IN (" + limpRaise[0] + "," + limpRaise[1] + ") AND COALESCE(" + ps + "VS_POS, 0)" + limpPos;
                done = true;
            } else
            if (sbShove != null)
            {
                w = ps + "ACTION_PREFLOP_1 = " + sbShove + " AND COALESCE(" + ps + "VS_POS, 0) = " + VsPosition.vsSB;
                done = true;
            } else
            if (sbLimp != null)
            {
                w = "";
                for (Statistic sb : sbLimp)
                    w = w + "," + sb;

                w = ps + "ACTION_PREFLOP_1 IN (" + w.substring(1) + ") AND COALESCE(" + ps + "VS_POS, 0) = " + VsPosition.vsBTNLimp;
                done = true;
            } else
            {
                w = ps + "ACTION_PREFLOP_" + s.getActionNumber() + " = " + s;
            }
            // Each clause starts with " OR "; substring(4) removes the first one.
            r = r + " OR (" + w + ")";
        }

        if (!done)
            return null;
        else
            return "(" + r.substring(4) + ") AND ";
    }

    /**
     * Condition for hands where the statistic was possible but not done: the possible condition
     * followed by NOT COALESCE(done, 0). Null when the statistic has no not-done cases or either
     * part does not end in AND. Statistic types other than flop, preflop and turn are treated as
     * river.
     */
    public String getWhereNotDone(Statistic stat)
    {
        if (!StatisticUtils.hasNotDoneCases(stat))
            return null;
        String where;
        switch (stat.getStatisticType())
        {
            case FLOP_1:
            case FLOP_2:
                where = getWhereActionFlop(stat, false);
                break;
            case PREFLOP_1:
            case PREFLOP_2:
                where = getWhereActionPreflop(stat, false);
                break;
            case TURN_1:
            case TURN_2:
                where = getWhereActionTurn(stat, false);
                break;
            default:
                where = getWhereActionRiver(stat, false);
                break;
        }
        String wp = getWherePossible(stat).trim();
        String wd = where.trim();
        // Example: possible "P AND" and done "D AND" give "P AND NOT COALESCE((D ), 0) AND ".
        // COALESCE makes a NULL done result count as not done.
        if (wp.endsWith("AND") && wd.endsWith("AND"))
            return wp + " NOT COALESCE((" + wd.substring(0, wd.length() - 3) + "), 0) AND ";
        else
            return null;
    }

    /**
     * Condition for hands where the statistic could occur. Preflop uses the done conditions of the
     * possible statistics for the four PF statistics and the preflop context otherwise; later
     * streets use getWhereContextPostflopStreet.
     */
    public String getWherePossible(Statistic stat)
    {
        String where;
        if (stat.getStep() == PokerVariables.Step.PREFLOP)
            where = PF_STATISTICS.contains(stat) ? getWherePossibleByDone(stat) : getWhereContextPreflop(stat);
        else
            where = getWhereContextPostflopStreet(stat);
        // AGRESSION statistics of the single-street types also drop hands where hand_could_raise
        // marks the player unable to raise. An empty condition is left empty.
        if (STREET_ACTIONS.contains(stat.getStatisticType()) && stat.getStatisticActionType() == StatisticActionType.AGRESSION && !where.trim().isEmpty())
            where = where + "NOT EXISTS (SELECT 1 FROM hand_could_raise cr WHERE cr.HAND_ID_CR = hands.HAND_ID AND cr.PLAYER_ID_CR = hands.PLAYER_ID AND cr.HAND_NUM_CR = hands.HAND_NUM AND " + getCouldNotRaise(stat) + ") AND ";
        return where;
    }

    /**
     * Preflop statistics whose possible condition is built from done conditions.
     */
    private static final List<Statistic> PF_STATISTICS;

    static 
    {
        PF_STATISTICS = Arrays.asList(new Statistic[] {
            Statistic.Vpip, Statistic.PreflopRaise, Statistic.PreflopCall, Statistic.PreflopFold
        });
    }

    /**
     * Statistic types that name one street and one action slot.
     */
    private static final List<StatisticType> STREET_ACTIONS;

    static 
    {
        STREET_ACTIONS = Arrays.asList(new StatisticType[] {
            StatisticType.PREFLOP_1, StatisticType.PREFLOP_2, StatisticType.FLOP_1, StatisticType.FLOP_2, StatisticType.TURN_1, StatisticType.TURN_2, StatisticType.RIVER_1, StatisticType.RIVER_2
        });
    }

    /**
     * ORs the done conditions of all possible statistics, each without its trailing AND. Example:
     * "X AND" and "Y AND" give "((X) OR (Y)) AND "; no conditions give an empty string.
     */
    private String getWherePossibleByDone(Statistic stat)
    {
        String r = "";
        for (Statistic s : StatisticDefinitionVariables.StatisticDefinition.getPossibleStatistics(stat))
        {
            String w = getWhereActionPreflop(s, false).trim();
            if (w.endsWith("AND"))
                r = r + " OR (" + w.substring(0, w.length() - 3).trim() + ")";
        }

        return r.isEmpty() ? "" : "(" + r.substring(4) + ") AND ";
    }

    /**
     * hand_could_raise clause for the statistic's street flag. Possible statistics only in slot 1
     * test flag 1, only in slot 2 flag 2, and mixed lists pair each flag with its own action
     * column. Example, preflop mixed: "((cr.PF1 = 0 AND hands.ACTION_PREFLOP_1 IN (...)) OR
     * (cr.PF2 = 0 AND hands.ACTION_PREFLOP_2 IN (...)))".
     */
    private static String getCouldNotRaise(Statistic stat)
    {
        String flag = COULD_RAISE_FLAGS.get(stat.getStep());
        String a1 = "";
        String a2 = "";
        for (Statistic s : StatisticDefinitionVariables.StatisticDefinition.getPossibleStatistics(stat))
            if (s.getActionNumber() == 1)
                a1 = a1 + "," + s;
            else
                a2 = a2 + "," + s;

        if (a2.isEmpty())
            return "cr." + flag + "1 = 0";
        if (a1.isEmpty())
        {
            return "cr." + flag + "2 = 0";
        } else
        {
            String act = "hands.ACTION_" + stat.getStep().name() + "_";
            return "((cr." + flag + "1 = 0 AND " + act + "1 IN (" + a1.substring(1) + ")) OR (cr." + flag + "2 = 0 AND " + act + "2 IN (" + a2.substring(1) + ")))";
        }
    }

    /**
     * Column-name stem in hand_could_raise for each street; the slot number 1 or 2 is appended to
     * it.
     */
    private static final Map<PokerVariables.Step, String> COULD_RAISE_FLAGS;

    static 
    {
        COULD_RAISE_FLAGS = new HashMap<>();
        COULD_RAISE_FLAGS.put(PokerVariables.Step.PREFLOP, "PF");
        COULD_RAISE_FLAGS.put(PokerVariables.Step.FLOP, "F");
        COULD_RAISE_FLAGS.put(PokerVariables.Step.TURN, "T");
        COULD_RAISE_FLAGS.put(PokerVariables.Step.RIVER, "R");
    }

    /**
     * Uses the not-done condition only when stat is the not-done statistic and one exists.
     */
    private String getWhereDone(Statistic stat, Statistic doneStat, String where) {
        String w = stat == doneStat ? getWhereNotDone(stat) : null;
        if (w != null)
            where = w;
        return where;
    }

    /**
     * Six profile statistics map to an action and a VS_POS group; every other statistic returns
     * null.
     */
    private static String getSqueezedCounterClause(Statistic s, String ps)
    {
        Statistic action;
        VsPosition vs;
        switch (s)
        {
            case profil3BetVsEarly:
                action = Statistic.SqueezePreflop;
                vs = VsPosition.vsEarly;
                break;
            case profilCallVsEarly:
                action = Statistic.OverCalled;
                vs = VsPosition.vsEarly;
                break;
            case profilFoldVsEarly:
                action = Statistic.FoldAtSqueeze;
                vs = VsPosition.vsEarly;
                break;
            case profil3BetVsSteal:
                action = Statistic.SqueezePreflop;
                vs = VsPosition.vsSteal;
                break;
            case profilCallVsSteal:
                action = Statistic.OverCalled;
                vs = VsPosition.vsSteal;
                break;
            case profilFoldVsSteal:
                action = Statistic.FoldAtSqueeze;
                vs = VsPosition.vsSteal;
                break;
            default:
                return null;
        }
        return ps + "ACTION_PREFLOP_1 = " + action + " AND COALESCE(" + ps + "VS_POS, 0) = " + vs;
    }

    /**
     * All or nothing: returns null as soon as one statistic has no special postflop clause, and
     * also for an empty list.
     */
    private static String getWherePostflopCounters(List<Statistic> list, String ps)
    {
        String r = "";
        for (Statistic s : list)
        {
            String w = getPostflopCounterClause(s, ps);
            if (w == null)
                return null;
            r = r + " OR (" + w + ")";
        }
        return r.isEmpty() ? null : "(" + r.substring(4) + ") AND ";
    }

    /**
     * Special postflop clauses built from counters and fixed action ids. flopCR and callIpTurn are
     * shared prefixes that already end in AND.
     */
    private static String getPostflopCounterClause(Statistic s, String ps)
    {
        String flopCR = ps + "ACTION_FLOP_2 IN (" + StatisticUtils.getFlopCheckRaiseIds() + ") AND ";
        String callIpTurn = ps + "ACTION_TURN_1 = " + Statistic.postflop_3B_CBf_NOCBOOPt + " AND " + ps + "ACTION_TURN_2 = " + Statistic.postflop_O_TURN_Ct + " AND ";
        switch (s)
        {
            case flopReraisedFold:
                return flopCR + ps + "RESULT = " + HandFinalResult.FLOP_FOLD.getId() + " AND " + ps + "NB_BR_F = 1 AND " + ps + "NB_C_F = 0";
            case flopReraisedOther:
                return flopCR + "(" + ps + "NB_C_F > 0 OR " + ps + "NB_BR_F > 1)";
            case fourBetCBf:
                return ps + "ACTION_FLOP_1 IN (" + Statistic.postflop_3B_CBIPf + "," + Statistic.postflop_3B_CBOOPf + ") AND " + StatisticUtils.getFourBetPlusWhere(ps);
            case fourBetNoCBf:
                return ps + "ACTION_FLOP_1 IN (" + Statistic.postflop_3B_NOCBIPf + "," + Statistic.postflop_3B_NOCBOOPf + ") AND " + StatisticUtils.getFourBetPlusWhere(ps);
            case calledTurnCheckRiver:
                return callIpTurn + ps + "ACTION_RIVER_1 = " + Statistic.postflop_O_RIVER_CHr;
            case calledTurnBetRiver:
                return callIpTurn + ps + "ACTION_RIVER_1 = " + Statistic.postflop_O_RIVER_Br;
        }
        return null;
    }

    /**
     * Done condition on the flop slots. Unlike preflop, the two slot lists are joined with OR, so
     * matching either slot is enough.
     */
    public String getWhereActionFlop(Statistic stat, boolean vilain) {
        String ps = vilain ? "VILAIN_" : "";
        String wc = getWherePostflopCounters(StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(stat), ps);
        if (wc != null)
            return wc;
        String s1 = "";
        String s2 = "";
        for (Statistic s : StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(stat)) {
            switch (s.getActionNumber()) {
                case 1:
                    s1 = s1 + "," + s;
                    break;
                default:
                    s2 = s2 + "," + s;
            }
        }
        String where = "";
        if (!s1.isEmpty() && !s2.isEmpty()) {
            where = where + "(" + ps + "ACTION_FLOP_1 IN (" + s1.substring(1) + ") OR " + ps + "ACTION_FLOP_2 IN (" + s2.substring(1) + ")) AND ";
        } else if (!s1.isEmpty()) {
            where = where + ps + "ACTION_FLOP_1 IN (" + s1.substring(1) + ") AND ";
        } else if (!s2.isEmpty()) {
            where = where + ps + "ACTION_FLOP_2 IN (" + s2.substring(1) + ") AND ";
        }
        return where;
    }

    /**
     * Turn version of the same logic, with no special counter clauses.
     */
    public String getWhereActionTurn(Statistic stat, boolean vilain) {
        String ps = vilain ? "VILAIN_" : "";
        String s1 = "";
        String s2 = "";
        for (Statistic s : StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(stat)) {
            switch (s.getActionNumber()) {
                case 1:
                    s1 = s1 + "," + s;
                    break;
                default:
                    s2 = s2 + "," + s;
            }
        }
        String where = "";
        if (!s1.isEmpty() && !s2.isEmpty()) {
            where = where + "(" + ps + "ACTION_TURN_1 IN (" + s1.substring(1) + ") OR " + ps + "ACTION_TURN_2 IN (" + s2.substring(1) + ")) AND ";
        } else if (!s1.isEmpty()) {
            where = where + ps + "ACTION_TURN_1 IN (" + s1.substring(1) + ") AND ";
        } else if (!s2.isEmpty()) {
            where = where + ps + "ACTION_TURN_2 IN (" + s2.substring(1) + ") AND ";
        }
        return where;
    }

    /**
     * River version, which checks the counter clauses first, as the flop version does.
     */
    public String getWhereActionRiver(Statistic stat, boolean vilain) {
        String ps = vilain ? "VILAIN_" : "";
        String wc = getWherePostflopCounters(StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(stat), ps);
        if (wc != null)
            return wc;
        String s1 = "";
        String s2 = "";
        for (Statistic s : StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(stat)) {
            switch (s.getActionNumber()) {
                case 1:
                    s1 = s1 + "," + s;
                    break;
                default:
                    s2 = s2 + "," + s;
            }
        }
        String where = "";
        if (!s1.isEmpty() && !s2.isEmpty()) {
            where = where + "(" + ps + "ACTION_RIVER_1 IN (" + s1.substring(1) + ") OR " + ps + "ACTION_RIVER_2 IN (" + s2.substring(1) + ")) AND ";
        } else if (!s1.isEmpty()) {
            where = where + ps + "ACTION_RIVER_1 IN (" + s1.substring(1) + ") AND ";
        } else if (!s2.isEmpty()) {
            where = where + ps + "ACTION_RIVER_2 IN (" + s2.substring(1) + ") AND ";
        }
        return where;
    }

    /**
     * OR of IN lists over all six postflop action columns, each filled from the time statistics of
     * that street and slot; the final " OR " is cut off. Example: one flop-1 and one turn-2
     * statistic give "(ACTION_FLOP_1 IN (a) OR ACTION_TURN_2 IN (b)) AND ".
     */
    public String getWhereActionPostflopFilter(Statistic statistic, boolean vilain) {
        String prefix = vilain ? "VILAIN_" : "";
        String actionF1 = "";
        String actionF2 = "";
        String actionT1 = "";
        String actionT2 = "";
        String actionR1 = "";
        String actionR2 = "";

        for (Statistic stat : StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(statistic)) {
            StatisticType statisticType = stat.getStatisticType();
            if (statisticType == StatisticType.FLOP_1) {
                actionF1 += "," + stat;
            } else if (statisticType == StatisticType.FLOP_2) {
                actionF2 += "," + stat;
            } else if (statisticType == StatisticType.TURN_1) {
                actionT1 += "," + stat;
            } else if (statisticType == StatisticType.TURN_2) {
                actionT2 += "," + stat;
            } else if (statisticType == StatisticType.RIVER_1) {
                actionR1 += "," + stat;
            } else if (statisticType == StatisticType.RIVER_2) {
                actionR2 += "," + stat;
            }
        }
        String where = "(";

        if (!actionF1.isEmpty()) {
            where += prefix + "ACTION_FLOP_1 IN (" + actionF1.substring(1) + ") OR ";
        }
        if (!actionF2.isEmpty()) {
            where += prefix + "ACTION_FLOP_2 IN (" + actionF2.substring(1) + ") OR ";
        }

        if (!actionT1.isEmpty()) {
            where += prefix + "ACTION_TURN_1 IN (" + actionT1.substring(1) + ") OR ";
        }
        if (!actionT2.isEmpty()) {
            where += prefix + "ACTION_TURN_2 IN (" + actionT2.substring(1) + ") OR ";
        }

        if (!actionR1.isEmpty()) {
            where += prefix + "ACTION_RIVER_1 IN (" + actionR1.substring(1) + ") OR ";
        }
        if (!actionR2.isEmpty()) {
            where += prefix + "ACTION_RIVER_2 IN (" + actionR2.substring(1) + ") OR ";
        }

        return where.substring(0, where.length() - 4) + ") AND ";
    }

    /**
     * Aggregate adding 1 per postflop action column whose value is in the statistic's time list,
     * so a hand matching two columns counts twice. The trailing " +" is removed. Example:
     * "SUM((case when ACTION_FLOP_1 IN (a) then 1 else 0 end))".
     */
    public String getWhereActionPostflop(Statistic statistic) {
        String actionF1 = "";
        String actionF2 = "";
        String actionT1 = "";
        String actionT2 = "";
        String actionR1 = "";
        String actionR2 = "";

        for (Statistic stat : StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(statistic)) {
            StatisticType statisticType = stat.getStatisticType();
            if (statisticType == StatisticType.FLOP_1) {
                actionF1 += "," + stat;
            } else if (statisticType == StatisticType.FLOP_2) {
                actionF2 += "," + stat;
            } else if (statisticType == StatisticType.TURN_1) {
                actionT1 += "," + stat;
            } else if (statisticType == StatisticType.TURN_2) {
                actionT2 += "," + stat;
            } else if (statisticType == StatisticType.RIVER_1) {
                actionR1 += "," + stat;
            } else if (statisticType == StatisticType.RIVER_2) {
                actionR2 += "," + stat;
            }
        }
        String where = "SUM(";

        if (!actionF1.isEmpty()) {
            where += "(case when ACTION_FLOP_1 IN (" + actionF1.substring(1) + ") then 1 else 0 end) +";
        }
        if (!actionF2.isEmpty()) {
            where += "(case when ACTION_FLOP_2 IN (" + actionF2.substring(1) + ") then 1 else 0 end) +";
        }

        if (!actionT1.isEmpty()) {
            where += "(case when ACTION_TURN_1 IN (" + actionT1.substring(1) + ") then 1 else 0 end) +";
        }
        if (!actionT2.isEmpty()) {
            where += "(case when ACTION_TURN_2 IN (" + actionT2.substring(1) + ") then 1 else 0 end) +";
        }

        if (!actionR1.isEmpty()) {
            where += "(case when ACTION_RIVER_1 IN (" + actionR1.substring(1) + ") then 1 else 0 end) +";
        }
        if (!actionR2.isEmpty()) {
            where += "(case when ACTION_RIVER_2 IN (" + actionR2.substring(1) + ") then 1 else 0 end) +";
        }

        return where.substring(0, where.length() - 2) + ")";
    }

    /*
     * Builds the SQL WHERE fragment for a postflop statistic; each fragment ends with " AND ".
     * When vilain is set, the columns of the opponent (VILAIN_ prefix) are used.
     */
    public String getWhereActionPostflopGlobal(StatisticVariables.Statistic statistic, boolean vilain){

        // Cases append to out, except the INV cases, which return at once. A statistic without a
        // case returns an empty string, so no condition is added.
        String out="";
        String vilainAdd="";
        if(vilain) vilainAdd="VILAIN_";
        switch (statistic){
            // AF pairs: _NotDone requires zero NB_BR and the plain case at least one. Plain
            // variants also need an action on the street (ACTION_x_1 > 0); the context variants
            // below need the CONTEXT_POSTFLOP value instead.
            case AF_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"ACTION_FLOP_1 > 0 AND ";
                break;
            case AF_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"ACTION_FLOP_1 > 0 AND ";
                break;
            case AF_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"ACTION_FLOP_1 > 0 AND ";
                break;
            case AF_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"ACTION_FLOP_1 > 0 AND ";
                break;
            case AF_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"ACTION_TURN_1 > 0 AND ";
                break;
            case AF_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"ACTION_TURN_1 > 0 AND ";
                break;
            case AF_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"ACTION_RIVER_1 > 0 AND ";
                break;
            case AF_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"ACTION_RIVER_1 > 0 AND ";
                break;

            case AF_R_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_R_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_R_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_R_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_R_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_R_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_R_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_R_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_3B_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_3B_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_3B_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_3B_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_3B_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_3B_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_3B_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_3B_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_CIP_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_CIP_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_CIP_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_CIP_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_CIP_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_CIP_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_CIP_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_CIP_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_C3IP_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3IP_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3IP_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3IP_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3IP_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3IP_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3IP_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3IP_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_COOP_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_COOP_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_COOP_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_COOP_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_COOP_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_COOP_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_COOP_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_COOP_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_C3OOP_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3OOP_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3OOP_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3OOP_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3OOP_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3OOP_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3OOP_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3OOP_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_NR_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_NR_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_NR_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_NR_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_NR_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_NR_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_NR_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_NR_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            // The factor variants use the same conditions as the plain AF ones; only their counts
            // differ in getCountTimes.
            case AF_factor_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"ACTION_FLOP_1 > 0 AND ";
                break;
            case AF_factor_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"ACTION_FLOP_1 > 0 AND ";
                break;
            case AF_factor_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"ACTION_FLOP_1 > 0 AND ";
                break;
            case AF_factor_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"ACTION_FLOP_1 > 0 AND ";
                break;
            case AF_factor_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"ACTION_TURN_1 > 0 AND ";
                break;
            case AF_factor_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"ACTION_TURN_1 > 0 AND ";
                break;
            case AF_factor_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"ACTION_RIVER_1 > 0 AND ";
                break;
            case AF_factor_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"ACTION_RIVER_1 > 0 AND ";
                break;

            case AF_factor_R_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_R_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_R_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_R_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_R_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_R_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_R_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_R_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_factor_3B_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_3B_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_3B_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_3B_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_3B_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_3B_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_3B_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_3B_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_factor_CIP_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_CIP_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_CIP_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_CIP_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_CIP_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_CIP_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_CIP_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_CIP_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_factor_C3IP_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3IP_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3IP_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3IP_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3IP_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3IP_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3IP_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3IP_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_factor_COOP_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_COOP_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_COOP_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_COOP_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_COOP_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_COOP_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_COOP_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_COOP_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_factor_C3OOP_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3OOP_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3OOP_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3OOP_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3OOP_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3OOP_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3OOP_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3OOP_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_factor_NR_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_NR_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_NR_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_NR_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_NR_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_NR_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_NR_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_NR_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            // Result-based statistics test RESULT against HandFinalResult values; the showdown one
            // also needs a flop action.
            case WTSD :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"SHOWDOWN = 1 AND ";
                break;
            case WTSD_WIN :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND ";
                break;
            case WTSD_LOOSE :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND ";
                break;
            case FOLD :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+") AND ";
                break;
            case FOLD_FLOP :
                out+=vilainAdd+"RESULT ="+StatisticVariables.HandFinalResult.FLOP_FOLD+" AND ";
                break;
            case FOLD_TURN :
                out+=vilainAdd+"RESULT ="+StatisticVariables.HandFinalResult.TURN_FOLD+" AND ";
                break;
            case FOLD_RIVER :
                out+=vilainAdd+"RESULT ="+StatisticVariables.HandFinalResult.RIVER_FOLD+" AND ";
                break;
            case CALL_FLOP :
                out+=vilainAdd+"NB_C_F > 0 AND ";
                break;
            case CALL_TURN :
                out+=vilainAdd+"NB_C_T > 0 AND ";
                break;
            case CALL_RIVER :
                out+=vilainAdd+"NB_C_R > 0 AND ";
                break;
            case COLLECT :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+") AND ";
                break;
            case COLLECT_FLOP :
                out+=vilainAdd+"RESULT ="+StatisticVariables.HandFinalResult.FLOP_COLLECT+" AND ";
                break;
            case COLLECT_TURN :
                out+=vilainAdd+"RESULT ="+StatisticVariables.HandFinalResult.TURN_COLLECT+" AND ";
                break;
            case COLLECT_RIVER :
                out+=vilainAdd+"RESULT ="+StatisticVariables.HandFinalResult.RIVER_COLLECT+" AND ";
                break;

            // The context variants add CONTEXT_POSTFLOP equal to the statistic's street context.
            case WTSD_R :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"SHOWDOWN = 1 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_WIN_R :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_LOOSE_R :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case FOLD_R :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case COLLECT_R :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case WTSD_3B :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"SHOWDOWN = 1 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_WIN_3B :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_LOOSE_3B :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case FOLD_3B :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case COLLECT_3B :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case WTSD_CIP :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"SHOWDOWN = 1 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_WIN_CIP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_LOOSE_CIP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case FOLD_CIP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case COLLECT_CIP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case WTSD_C3IP :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"SHOWDOWN = 1 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_WIN_C3IP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_LOOSE_C3IP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case FOLD_C3IP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case COLLECT_C3IP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case WTSD_COOP :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"SHOWDOWN = 1 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_WIN_COOP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_LOOSE_COOP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case FOLD_COOP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case COLLECT_COOP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case WTSD_C3OOP :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"SHOWDOWN = 1 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_WIN_C3OOP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_LOOSE_C3OOP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case FOLD_C3OOP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case COLLECT_C3OOP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case WTSD_NR :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"SHOWDOWN = 1 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_WIN_NR :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_LOOSE_NR :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case WWSF :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+","+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND ";
                break;
            case LWSF :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+","+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND ";
                break;

            case FOLD_NR :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case COLLECT_NR :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            // TOTAL_LOOSE and TOTAL_WIN include the preflop results.
            case TOTAL_LOOSE :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.PREFLOP_FOLD+","+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+","+StatisticVariables.HandFinalResult.PREFLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND ";
                break;    
            case TOTAL_WIN :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.PREFLOP_COLLECT+","+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+","+StatisticVariables.HandFinalResult.PREFLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND ";
                break;                
            case INV : 
                return vilainAdd+"NB_C + "+vilainAdd+"NB_BR > 0 AND ";
            case INV_FLOP : 
                return vilainAdd+"NB_C_F + "+vilainAdd+"NB_BR_F > 0 AND ";
            case INV_TURN : 
                return vilainAdd+"NB_C_T + "+vilainAdd+"NB_BR_T > 0 AND ";
            case INV_RIVER : 
                return vilainAdd+"NB_C_R + "+vilainAdd+"NB_BR_R > 0 AND ";

            // Action statistics go to getWhereActionPostflopFilter, an OR over the six postflop
            // action columns.
            case continuationBetPostflop : 
            case checkedCbetSituationPostflop : 
            case donkBetPostflop : 
            case checkedDonkBetSituationPostflop : 
            case calledContinuationBetPostflop : 
            case raisedContinuationBetPostflop : 
            case foldedContinuationBetPostflop : 
            case calledDonkBetPostflop : 
            case raisedDonkBetPostflop : 
            case foldedDonkBetPostflop : 
            case checkCalledPostflop : 
            case checkRaisedPostflop : 
            case checkFoldedPostflop : 
            case calledWhenRaisedPostflop : 
            case ThreeBetWhenRaisedPostflop : 
            case foldedWhenRaisedPostflop : 
            case calledInPositionPostflop : 
            case raisedInPositionPostflop : 
            case foldedInPositionPostflop :      
                out+=getWhereActionPostflopFilter(statistic, vilain);       
        }
        return out;

    }

    /**
     * Condition for hands where a preflop statistic was possible. The PF statistics and forced
     * play need a PF value among the three actions or 0; walk needs the big blind; fold at
     * five-bet needs a hand_five_bet row. Others use VS_POS counters or IN lists, as in
     * getWhereActionPreflop but over the possible statistics.
     */
    public String getWhereContextPreflop(Statistic statistic) {
        // Prints the statistic name to standard error on every call.
        System.err.println("where : " + statistic.name());
        String action1 = "";
        String action2 = "";

        switch (statistic) {
            case Vpip:
            case PreflopRaise:
            case PreflopCall:
            case PreflopFold:

                return "PF IN (" + PreflopAction.PF_PFR + "," + PreflopAction.PF_PFC + "," + PreflopAction.PF_PFF + ",0) AND ";

            case Walk:
                return "POSITION = " + PokerVariables.Position.BIG_BLIND.getId() + " AND ";

            case ForcedPlay:
                return "PF IN (" + PreflopAction.PF_PFR + "," + PreflopAction.PF_PFC + "," + PreflopAction.PF_PFF + ",0) AND ";

            case FoldAt5Bet:
                return "EXISTS (SELECT 1 FROM hand_five_bet fb WHERE fb.HAND_ID_FB = hands.HAND_ID AND " +
                        "fb.PLAYER_ID_FB = hands.PLAYER_ID AND fb.HAND_NUM_FB = hands.HAND_NUM) AND ";

            default:
                String counters = getWhereVsPosCounters(StatisticDefinitionVariables.StatisticDefinition.getPossibleStatistics(statistic), "");
                if (counters != null) {
                    return counters;
                }
                break;
        }

        for (Statistic stat : StatisticDefinitionVariables.StatisticDefinition.getPossibleStatistics(statistic)) {
            switch (stat.getActionNumber()) {
                case 1:
                    action1 += "," + stat;
                    break;
                default:
                    action2 += "," + stat;
                    break;
            }
        }

        String where = "";

        if (!action1.isEmpty()) {
            where += "(ACTION_PREFLOP_1 IN (" + action1.substring(1) + ")) AND ";
        }
        // As in getWhereActionPreflop, when both lists exist the second slot also accepts -1.
        if (!action2.isEmpty()) {
            if (action1.length() > 0) {
                action2 += ", -1";
            }
            where += "ACTION_PREFLOP_2 IN (" + action2.substring(1) + ") AND ";
        }

        return where;
    }

    /**
     * Possible condition for a flop, turn or river statistic: counter clauses when every possible
     * statistic has one, otherwise IN lists on ACTION_<STEP>_1 and _2 joined by OR. Example: a
     * flop statistic gives "(ACTION_FLOP_1 IN (...) OR ACTION_FLOP_2 IN (...)) AND ".
     */
    public String getWhereContextPostflopStreet(Statistic statistic) {
        String action1 = "";
        String action2 = "";
        String counters = getWherePostflopCounters(StatisticDefinitionVariables.StatisticDefinition.getPossibleStatistics(statistic), "");
        if (counters != null) {
            return counters;
        }

        for (Statistic stat : StatisticDefinitionVariables.StatisticDefinition.getPossibleStatistics(statistic)) {
            if (stat.getActionNumber() == 1) {
                action1 += "," + stat;
            } else {
                action2 += "," + stat;
            }
        }

        String where = "";

        if (!action1.isEmpty() && !action2.isEmpty()) {
            where += "(ACTION_" + statistic.getStep().name() + "_1 IN (" + action1.substring(1) + ") OR ACTION_" + statistic.getStep().name() + "_2 IN (" + action2.substring(1) + ")) AND ";
        } else if (!action1.isEmpty()) {
            where += "ACTION_" + statistic.getStep().name() + "_1 IN (" + action1.substring(1) + ") AND ";
        } else if (!action2.isEmpty()) {
            where += "ACTION_" + statistic.getStep().name() + "_2 IN (" + action2.substring(1) + ") AND ";
        }

        return where;
    }

    // Builds the SQL aggregate expression for a given statistic, chosen by a large switch over the statistic.
    public String getWhereContextPostflopGlobal(final Statistic statistic) {

        // Stays empty only for the cases that return directly. Result statistics fill it with a
        // COUNT; the default case replaces it with a SUM over the possible statistics.
        String where = "";

        // Generating the aggregate expression regarding the postflop context
		switch (statistic) {
            // Plain and _NotDone variants share one expression. Against the getCountTimes values
            // SUM(NB_BR) and SUM(NB_CCHF), the two shares add up to the whole.
            case AF_Postflop:
            case AF_Postflop_NotDone:
                return "SUM(NB_BR + NB_CCHF)";
            case AF_Flop:
            case AF_Flop_NotDone:
                return "SUM(NB_BR_F + NB_CCHF_F)";
            case AF_Turn:
            case AF_Turn_NotDone:
                return "SUM(NB_BR_T + NB_CCHF_T)";
            case AF_River:
            case AF_River_NotDone:
                return "SUM(NB_BR_R + NB_CCHF_R)";
            case AF_R_Postflop:
            case AF_R_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_CCHF else 0 end)";
            case AF_R_Flop:
            case AF_R_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_CCHF_F else 0 end)";
            case AF_R_Turn:
            case AF_R_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_CCHF_T else 0 end)";
            case AF_R_River:
            case AF_R_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_CCHF_R else 0 end)";
            case AF_3B_Postflop:
            case AF_3B_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_CCHF else 0 end)";
            case AF_3B_Flop:
            case AF_3B_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_CCHF_F else 0 end)";
            case AF_3B_Turn:
            case AF_3B_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_CCHF_T else 0 end)";
            case AF_3B_River:
            case AF_3B_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_CCHF_R else 0 end)";
            case AF_CIP_Postflop:
            case AF_CIP_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_CCHF else 0 end)";
            case AF_CIP_Flop:
            case AF_CIP_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_CCHF_F else 0 end)";
            case AF_CIP_Turn:
            case AF_CIP_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_CCHF_T else 0 end)";
            case AF_CIP_River:
            case AF_CIP_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_CCHF_R else 0 end)";
            case AF_C3IP_Postflop:
            case AF_C3IP_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_CCHF else 0 end)";
            case AF_C3IP_Flop:
            case AF_C3IP_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_CCHF_F else 0 end)";
            case AF_C3IP_Turn:
            case AF_C3IP_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_CCHF_T else 0 end)";
            case AF_C3IP_River:
            case AF_C3IP_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_CCHF_R else 0 end)";
            case AF_COOP_Postflop:
            case AF_COOP_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_CCHF else 0 end)";
            case AF_COOP_Flop:
            case AF_COOP_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_CCHF_F else 0 end)";
            case AF_COOP_Turn:
            case AF_COOP_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_CCHF_T else 0 end)";
            case AF_COOP_River:
            case AF_COOP_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_CCHF_R else 0 end)";
            case AF_C3OOP_Postflop:
            case AF_C3OOP_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_CCHF else 0 end)";
            case AF_C3OOP_Flop:
            case AF_C3OOP_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_CCHF_F else 0 end)";
            case AF_C3OOP_Turn:
            case AF_C3OOP_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_CCHF_T else 0 end)";
            case AF_C3OOP_River:
            case AF_C3OOP_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_CCHF_R else 0 end)";
            case AF_NR_Postflop:
            case AF_NR_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_CCHF else 0 end)";
            case AF_NR_Flop:
            case AF_NR_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_CCHF_F else 0 end)";
            case AF_NR_Turn:
            case AF_NR_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_CCHF_T else 0 end)";
            case AF_NR_River:
            case AF_NR_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_CCHF_R else 0 end)";

            // factor calculated AF
            case AF_factor_Postflop:
            // The factor variants pair NB_BR with NB_C instead of NB_CCHF.
            case AF_factor_Postflop_NotDone:
                return "SUM(NB_BR + NB_C)";
            case AF_factor_Flop:
            case AF_factor_Flop_NotDone:
                return "SUM(NB_BR_F + NB_C_F)";
            case AF_factor_Turn:
            case AF_factor_Turn_NotDone:
                return "SUM(NB_BR_T + NB_C_T)";
            case AF_factor_River:
            case AF_factor_River_NotDone:
                return "SUM(NB_BR_R + NB_C_R)";
            case AF_factor_R_Postflop:
            case AF_factor_R_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_C else 0 end)";
            case AF_factor_R_Flop:
            case AF_factor_R_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_C_F else 0 end)";
            case AF_factor_R_Turn:
            case AF_factor_R_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_C_T else 0 end)";
            case AF_factor_R_River:
            case AF_factor_R_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_C_R else 0 end)";
            case AF_factor_3B_Postflop:
            case AF_factor_3B_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_C else 0 end)";
            case AF_factor_3B_Flop:
            case AF_factor_3B_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_C_F else 0 end)";
            case AF_factor_3B_Turn:
            case AF_factor_3B_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_C_T else 0 end)";
            case AF_factor_3B_River:
            case AF_factor_3B_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_C_R else 0 end)";
            case AF_factor_CIP_Postflop:
            case AF_factor_CIP_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_C else 0 end)";
            case AF_factor_CIP_Flop:
            case AF_factor_CIP_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_C_F else 0 end)";
            case AF_factor_CIP_Turn:
            case AF_factor_CIP_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_C_T else 0 end)";
            case AF_factor_CIP_River:
            case AF_factor_CIP_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_C_R else 0 end)";
            case AF_factor_C3IP_Postflop:
            case AF_factor_C3IP_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_C else 0 end)";
            case AF_factor_C3IP_Flop:
            case AF_factor_C3IP_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_C_F else 0 end)";
            case AF_factor_C3IP_Turn:
            case AF_factor_C3IP_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_C_T else 0 end)";
            case AF_factor_C3IP_River:
            case AF_factor_C3IP_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_C_R else 0 end)";
            case AF_factor_COOP_Postflop:
            case AF_factor_COOP_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_C else 0 end)";
            case AF_factor_COOP_Flop:
            case AF_factor_COOP_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_C_F else 0 end)";
            case AF_factor_COOP_Turn:
            case AF_factor_COOP_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_C_T else 0 end)";
            case AF_factor_COOP_River:
            case AF_factor_COOP_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_C_R else 0 end)";
            case AF_factor_C3OOP_Postflop:
            case AF_factor_C3OOP_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_C else 0 end)";
            case AF_factor_C3OOP_Flop:
            case AF_factor_C3OOP_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_C_F else 0 end)";
            case AF_factor_C3OOP_Turn:
            case AF_factor_C3OOP_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_C_T else 0 end)";
            case AF_factor_C3OOP_River:
            case AF_factor_C3OOP_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_C_R else 0 end)";
            case AF_factor_NR_Postflop:
            case AF_factor_NR_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_C else 0 end)";
            case AF_factor_NR_Flop:
            case AF_factor_NR_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_C_F else 0 end)";
            case AF_factor_NR_Turn:
            case AF_factor_NR_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_C_T else 0 end)";
            case AF_factor_NR_River:
            case AF_factor_NR_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_C_R else 0 end)";

            // WTSD is counted against hands with a flop action.
            case WTSD:

                where += "COUNT(case when ACTION_FLOP_1 > 0 then 1 else null end)";
                break;

            // Showdown wins and losses share the count of all showdown results, so WTSD_WIN plus
            // WTSD_LOOSE equals it.
            case WTSD_WIN:
            case WTSD_LOOSE:

                where += "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
                        + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ","
                        + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
                        + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") then 1 else null end)";
                break;

            // COUNT(RESULT) counts every hand with a non-null result.
            case TOTAL_LOOSE:
            case TOTAL_WIN:

                where += "COUNT(RESULT)";
                break;

            // Flop-level results, and FOLD and COLLECT over any street, use hands with a flop
            // action. The turn and river ones below use hands with an action on that street.
            case FOLD:
            case FOLD_FLOP:
            case CALL_FLOP:
            case COLLECT:
            case COLLECT_FLOP:
            case INV:
            case INV_FLOP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 then 1 else null end)";
                break;

            case FOLD_TURN:
            case CALL_TURN:
            case COLLECT_TURN:
            case INV_TURN:

                where += "COUNT(case when ACTION_TURN_1 > 0 then 1 else null end)";
                break;

            case FOLD_RIVER:
            case CALL_RIVER:
            case COLLECT_RIVER:
            case INV_RIVER:

                where += "COUNT(case when ACTION_RIVER_1 > 0 then 1 else null end)";
                break;

			// The context variants restrict the same counts to the statistic's CONTEXT_POSTFLOP
			// value.
			case WTSD_R:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

            case WTSD_WIN_R:
            case WTSD_LOOSE_R:

                where += "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
                        + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ","
                        + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
                        + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case FOLD_R:
			case COLLECT_R:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case WTSD_3B:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

            case WTSD_WIN_3B:
            case WTSD_LOOSE_3B:

                where += "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
                        + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ","
                        + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
                        + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case FOLD_3B:
			case COLLECT_3B:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case WTSD_CIP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

            case WTSD_WIN_CIP:
            case WTSD_LOOSE_CIP:

                where += "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
                        + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ","
                        + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
                        + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case FOLD_CIP:
			case COLLECT_CIP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case WTSD_C3IP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

            case WTSD_WIN_C3IP:
            case WTSD_LOOSE_C3IP:

                where += "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
                        + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ","
                        + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
                        + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case FOLD_C3IP:
			case COLLECT_C3IP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case WTSD_COOP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

            case WTSD_WIN_COOP:
            case WTSD_LOOSE_COOP:

                where += "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
                        + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ","
                        + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
                        + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case FOLD_COOP:
			case COLLECT_COOP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case WTSD_C3OOP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

            case WTSD_WIN_C3OOP:
            case WTSD_LOOSE_C3OOP:

                where += "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
                        + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ","
                        + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
                        + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case FOLD_C3OOP:
			case COLLECT_C3OOP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case WTSD_NR:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

            case WTSD_WIN_NR:
            case WTSD_LOOSE_NR:

                where += "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
                        + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ","
                        + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
                        + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case WWSF:
			case LWSF:

				where += "COUNT(case when ACTION_FLOP_1 > 0 then 1 else null end)";
				break;

			case FOLD_NR:
            case COLLECT_NR:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

            // Other statistics: each of the six action columns contributes 1 when it holds one of
            // the possible statistics for that street and slot.
            default:

                String actionFlop1 = "";
                String actionFlop2 = "";
                String actionTurn1 = "";
                String actionTurn2 = "";
                String actionRiver1 = "";
                String actionRiver2 = "";

                for (Statistic stat : StatisticDefinitionVariables.StatisticDefinition.getPossibleStatistics(statistic)) {

                    StatisticType statisticType = stat.getStatisticType();
                    if (statisticType == StatisticType.FLOP_1) {

                        actionFlop1 += "," + stat;

                    } else if (statisticType == StatisticType.FLOP_2) {

                        actionFlop2 += "," + stat;

                    } else if (statisticType == StatisticType.TURN_1) {

                        actionTurn1 += "," + stat;

                    } else if (statisticType == StatisticType.TURN_2) {

                        actionTurn2 += "," + stat;

                    } else if (statisticType == StatisticType.RIVER_1) {

                        actionRiver1 += "," + stat;

                    } else if (statisticType == StatisticType.RIVER_2) {

                        actionRiver2 += "," + stat;
                    }
                }

                where = "SUM(";

                if (!actionFlop1.isEmpty()) {

                    where += "(case when ACTION_FLOP_1 IN (" + actionFlop1.substring(1)
                            + ") then 1 else 0 end) +";
                }

                if (!actionFlop2.isEmpty()) {

                    where += "(case when ACTION_FLOP_2 IN (" + actionFlop2.substring(1)
                            + ") then 1 else 0 end) +";
                }

                if (!actionTurn1.isEmpty()) {

                    where += "(case when ACTION_TURN_1 IN (" + actionTurn1.substring(1)
                            + ") then 1 else 0 end) +";
                }

                if (!actionTurn2.isEmpty()) {

                    where += "(case when ACTION_TURN_2 IN (" + actionTurn2.substring(1)
                            + ") then 1 else 0 end) +";
                }

                if (!actionRiver1.isEmpty()) {

                    where += "(case when ACTION_RIVER_1 IN (" + actionRiver1.substring(1)
                            + ") then 1 else 0 end) +";
                }

                if (!actionRiver2.isEmpty()) {

                    where += "(case when ACTION_RIVER_2 IN (" + actionRiver2.substring(1)
                            + ") then 1 else 0 end) +";
                }

                // drop the trailing " +"
                return where.substring(0, where.length() - 2) + ")";
        }

		return where;
    }
}
