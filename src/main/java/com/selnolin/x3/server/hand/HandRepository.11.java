package com.selnolin.x3.server.hand;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.dbutils.DbUtils;

public class HandRepository implements StatisticVariables, MysqlVariables, ResultsVariables, FilterVariables {

	public float getBBWonEV(int sessionType, int handId, int playerId, boolean hero) throws Exception {
		float chips = 0;
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		
		try
		{
			conn = SelnolinApplication.getDataRepository().getConnection("getChipsWonEV");
			
			// Hero and opponent summaries are kept in separate tables per session type
			String streets = hero ? "h" : "o";				
			// Table name is built from the side letter and session type, e.g. hero with session
			// type 3 reads hands_summaries_v2_h3.
			pstmt = conn.prepareStatement("SELECT BB_WON_EV from hands_summaries_v2_" + streets + sessionType + " where HAND_ID=? and PLAYER_ID=?");
			pstmt.setInt(1, handId);
			pstmt.setInt(2, playerId);
			
			res = pstmt.executeQuery();
			// Only the first matching row is read; with no match, getFloat throws an SQLException.
			res.next();
			chips = res.getFloat(1);
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{	
			// Closed in reverse order of opening.
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		
		return chips;
	}
}
