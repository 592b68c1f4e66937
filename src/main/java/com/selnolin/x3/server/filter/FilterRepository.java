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

public class FilterRepository implements StatisticVariables, FilterVariables, MysqlVariables
{
	static FilterRepository							filterRepository						= null;
	
	/**
	 * Created lazily on the first call, and every later call returns that same instance.
	 */
	public static FilterRepository getFilterRepository()
	{
		if (filterRepository == null)
			filterRepository = new FilterRepository();
		return filterRepository;
	}
	
	private FilterRepository()
	{
		SelnolinUtils.info(getClass().getName() + " created");
	}
	
	/**
	 * Renames old filter keys to tab-specific keys in FILTERS. Tabs 2, 3, 4 and 8 are read for
	 * session types 1 and 2, and tabs 6 and 10 for module 0. Tab 4 and tab 10 match no case, so
	 * their rows are only rewritten as they are.
	 */
	public void checkOldFilters()
	{
		for (int tab : new int[]
		{ 2, 3, 4, 8 })
		{
			for (int sessionType : new int[]
			{ 1, 2 })
			{
				TotalList<FilterNode> nodes = getFilterNodesInDB(tab, sessionType);
				for (FilterNode node : nodes)
				{
					SelnolinUtils.info("migrating tab " + tab + " module " + sessionType);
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
					// Example: on tab 3, period -3 becomes period 0 plus hand_recent_views = true.
					// Tab 4 gets no recent-views key.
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
						// The value is read before the old key is removed, because reading it
						// afterwards would no longer find it. The same order holds for each rename
						// below.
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
					if ((newKey != null) && node.getFilters().containsKey("min_hands"))
					{
						SelnolinUtils.info("migrating min hands for tab " + tab + " module " + sessionType);
						int minhands = node.getFilterInt("min_hands");
						node.removeFilter("min_hands");
						node.setFilter(newKey, minhands);
					}
					
					// Each loaded node is written back even when no key changed. That marks every
					// FILTERS row on these tabs as user-edited.
					updateFilterNode(node);
				}
			}
		}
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
				// Only tab 6 has a new key. Rows on tab 10 fall through to the write-back
				// unchanged.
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
	
	public HashMap<FilterNode, String> getI18NNodesToTranslate()
	{
		HashMap<FilterNode, String> keys = new HashMap<FilterNode, String>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		
		try
		{
			// The result holds only nodes whose stored name maps to a different i18n key. On a
			// database error the rows read so far are returned.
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
				FilterNode node = new FilterNode(id, tab, module, name, filters);
				String key = I18NManager.getKey(node.getName());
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
			// A database error also yields false, the same as "no such filter".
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
	
	public void deleteNavigationNode(FilterNode node)
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try
		{
			// OPEN CONNECTION
			conn = SelnolinApplication.getDataRepository().getConnection("deleteNavigationNode");
			
			// The delete matches on tab, module and stored name, not on ID. Every row with that
			// triple goes.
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
	
	public void insertDefaultFilterNode(FilterNode node)
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		int k;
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
				// USER_EDIT 0 marks a row nobody has edited, so it is dropped and inserted again
				// with a new ID. Any other value keeps the user's row and only copies its ID into
				// the node.
				insertIsOk = res.getInt(1) == 0;
				int id = res.getInt(2);
				if (insertIsOk)
				{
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
					node.setId(id);
					res.close();
					pstmt.close();
				}
			}
			if (insertIsOk)
			{
				// Default filters are always inserted with USER_EDIT 0, so a later call for the
				// same tab, module and name may replace them again.
				String insertOrUpdateSQL = "INSERT INTO FILTERS (FILTERS,TAB,MODULE,NAME,USER_EDIT) VALUES (?,?,?,?,0)";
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
			
			// USER_EDIT is not given here, so the row takes the column's default value.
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
			// The generated ID is written back into the node. Later updateFilterNode calls match
			// on that ID.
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
	
	public void updateFilterNode(FilterNode node)
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			// OPEN CONNECTION
			conn = SelnolinApplication.getDataRepository().getConnection("updateFilterNode");
			
			// Every update sets USER_EDIT to 1. After that, insertDefaultFilterNode keeps the row
			// instead of replacing it with the default.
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
	 * Returns the nodes for one tab and module, ordered by name. The list is empty when nothing
	 * matches or the query fails.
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
	 * Returns null when no row has this ID or the query fails.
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
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try
		{
			SelnolinUtils.error("name updated=" + name + " for id " + node.getId());
			// OPEN CONNECTION
			conn = SelnolinApplication.getDataRepository().getConnection("insertGlobalNavigationNode");
			// Every column is rewritten from the node, except that NAME comes from the parameter
			// and not from node. FILTERS stores the current filter string of the attached filter
			// node.
			String insertOrUpdateSQL = "UPDATE NAVIGATION " + "SET TAB=?,MODULE=?,SUBMODULE=?,NAME=?,FILTER_ID=?,FILTERS=?,SORT=?,DIRECTION=?,GROUPBY=?,OPTIONS=?,MONEY=? " + "WHERE ID=?";
			pstmt = conn.prepareStatement(insertOrUpdateSQL);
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
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		
		try
		{
			// OPEN CONNECTION
			conn = SelnolinApplication.getDataRepository().getConnection("insertGlobalNavigationNode");
			// TEXT is always inserted as an empty string. The node keeps the generated ID only
			// when the driver returns one.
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
					if (filterId > 0)
						filterNode = getFilterNode(filterId);
					else if (filterId == -1)
					{
						filterNode = new FilterNode(SelnolinApplication.getParametersService().getHardCodedNode(globalNode.getTab(), globalNode.getModule(), filterId));
						// Only the FILTER_ID -1 case builds a copy of the hard-coded node and
						// replaces its filters with the FILTERS string saved on this row. Zero and
						// other negative ids use the shared hard-coded node unchanged, so the
						// saved FILTERS column is ignored for them.
						filterNode.setFiltersProperties(res.getString("FILTERS"));
					}
					else
						filterNode = SelnolinApplication.getParametersService().getHardCodedNode(globalNode.getTab(), globalNode.getModule(), filterId);
					
					// A bookmark whose filter resolves to null, or whose loading throws below, is
					// deleted from NAVIGATION and not returned. Each delete runs on its own
					// connection while this result set is still open.
					if (filterNode != null)
					{
						globalNode.setFilterNode(filterNode);
						// The node is added before its sort, direction, group and options are set.
						// The setters after this block still reach it because the list holds the
						// same object.
						globalNodes.add(globalNode);
					}
					else
						deleteGlobalNavigationNode(globalNode);
				}
				catch (Exception e)
				{
					SelnolinUtils.error(e.getMessage(), e);
					deleteGlobalNavigationNode(globalNode);
				}
				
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
}
