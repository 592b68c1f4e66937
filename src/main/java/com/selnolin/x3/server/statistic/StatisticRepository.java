/*
 * Aggregates poker hand statistics from MySQL hand-summary tables into StatisticSummary objects,
 * and maintains a searchable statistics table, the LEVELS thresholds and auto-filter model nodes.
 * setPlayerStatistics copies the game context into a summary, then either reuses a summary from
 * the globalSummaries cache or calls setPlayerStatisticsSummary. That method builds one WHERE text
 * with getWherePlayerId and may narrow its start date to the newest nbHandsMax hands. It then runs
 * the preflop, postflop, performance and tournament queries and adds each grouped row to global,
 * position, zone and zone-position counters. Every query binds the WHERE's date placeholders end
 * first, start second, and only deleteGlobalSummaries empties the cache.
 */
package com.selnolin.x3.server.statistic;

import com.google.api.client.util.Joiner;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.ButtonPosition;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables.Currency;
import com.selnolin.x3.common.poker.PokerVariables.GameVariant;
import com.selnolin.x3.common.poker.PokerVariables.Money;
import com.selnolin.x3.common.poker.PokerVariables.Position;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.FilterRepository;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hud.common.DataTabConfiguration;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticSummary;
import com.selnolin.x3.server.statistic.common.StatisticUtils;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.apache.commons.dbutils.DbUtils;

/**
 * Statistic is the nested type StatisticVariables.Statistic, reached through the implemented
 * interface. The only instance state is the globalSummaries cache, so cached summaries are reused
 * only between calls on the same instance.
 */
public class StatisticRepository implements StatisticVariables,HudVariables,MysqlVariables,FilterVariables {

	
	/**
	 * Only logs the class name, since each method obtains its own connection from the
	 * application's data repository when it runs.
	 */
	public StatisticRepository() {
		SelnolinUtils.info(getClass().getName()+" created");
	}

	/**
	 * Rebuilds the statistics lookup table from the given list. It tries to create the table and
	 * its full-text index, truncates the rows, then batch-inserts one row per statistic with its
	 * id and two localized strings. Every failure is caught without logging, so a missing message
	 * key or a database error leaves the table empty or partly filled and the caller is not told.
	 */
	public void initStatisticTable(List<Statistic> statistics) {
		Connection conn=null;
		PreparedStatement pstmt=null;
		try {
			conn=SelnolinApplication.getDataRepository().getConnection("initNamesStats");
			try {
				// The CREATE runs on every call. When the table already exists it throws, and the
				// empty catch lets the method go on to the index, truncate and insert steps.
				pstmt=conn.prepareStatement("CREATE TABLE `statistics` ("+
						"  `id`    int NOT NULL,"+
						"  `code`  varchar(20) NOT NULL,"+
						"  `name`  varchar(256) NOT NULL"+
						") ENGINE = MyISAM;");
				pstmt.execute();
				pstmt.close();
			}
			catch(Exception e){
			}
			finally{
				// Runs whether or not the CREATE succeeded. Its own try/catch absorbs a second
				// close, or a null statement when prepareStatement itself failed.
				try{pstmt.close();} catch (Exception e) {}
			}
			try {
				// The full-text index over code and name is what the MATCH ... AGAINST clauses in
				// searchStatisticsByName rely on. Like the table, it is attempted on every call,
				// and the error from an existing index is ignored.
				pstmt=conn.prepareStatement("CREATE FULLTEXT INDEX `statistics_index`"+
						" ON `statistics`"+
						" (`code`, `name`)");
				pstmt.execute();
			}
			catch(Exception e){
			}
			finally{
				try{pstmt.close();} catch (Exception e) {}
			}
			// Truncating before the inserts makes the table hold exactly the list passed in, so
			// statistics dropped from the list no longer turn up in searches.
			pstmt=conn.prepareStatement("TRUNCATE TABLE statistics");
			pstmt.execute();
			pstmt.close();
			
			pstmt=conn.prepareStatement("INSERT INTO statistics (id,code,name) values (?,?,?)");
			
			for (Statistic statistic : statistics) {
				// Both lookup keys are built from the statistic's string form, so the message
				// bundle needs "statistics.<stat>" for the short code and "statistics.name.<stat>"
				// for the long name.
				String code            = I18NManager.getMessage("statistics."+statistic);
				String name            = I18NManager.getMessage("statistics.name."+statistic);
				// k counts placeholders, so each setter fills the next one in the order id, code,
				// name.
				int k=0;
				pstmt.setInt(++k, statistic.getId());
				pstmt.setString(++k, code);
				pstmt.setString(++k, name);
				pstmt.addBatch();
			}
			// All rows go in a single batch. With an empty list the table is simply left
			// truncated.
			pstmt.executeBatch();

		}
		catch (Exception e) {
		} finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * Returns the statistics whose code or name matches the text, ordered by full-text score and
	 * resolved back through Statistic.get. On a database error the failure is logged and whatever
	 * was collected so far is returned. The text must be non-null, because trim runs before the
	 * try block.
	 */
	public List<Statistic> searchStatisticsByName(String text) {
		text=text.trim();
		// Builds a LIKE pattern by turning spaces into wildcards. "  fold  to cbet " trims to
		// "fold  to cbet", the double space collapses to "fold to cbet", and the result is
		// "%fold%to%cbet%", which matches any text containing those words in that order.
		String textSearch="%"+text.replace("  ", " ").replace(" ", "%")+"%";
		List<Statistic> statistics=new ArrayList<StatisticVariables.Statistic>();
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet res=null;
		try {
			conn=SelnolinApplication.getDataRepository().getConnection("getStatIdsWithName");
			// A row qualifies if either LIKE pattern matches code or name, or if the full-text
			// score of the raw text is positive. The same score orders the rows, so hits found
			// only by LIKE, with score 0, come last.
			pstmt=conn.prepareStatement("SELECT ID FROM statistics WHERE CODE LIKE ? OR NAME LIKE ? or MATCH (CODE,NAME) AGAINST (?)>0 ORDER BY MATCH (CODE,NAME) AGAINST (?) DESC");
			// Parameters 1 and 2 take the wildcard pattern for the LIKE tests and parameters 3 and
			// 4 take the trimmed text for MATCH, following the order of the four placeholders.
			pstmt.setString(1, textSearch);
			pstmt.setString(2, textSearch);
			pstmt.setString(3, text);
			pstmt.setString(4, text);
			res=pstmt.executeQuery();
			
			while(res.next()){
				Statistic statistic=Statistic.get(res.getInt(1));
				statistics.add(statistic);
			}
		}
		catch(Exception e){
			SelnolinUtils.error(e.getMessage(),e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		return statistics;
	}

	/**
	 * Reloads the LEVELS table from the "defaults_levels.txt" resource. truncateLevels first
	 * empties the table on its own connection, then each line of seven comma-separated integers
	 * becomes one insert. An empty line inside the file throws NumberFormatException, which is
	 * logged: batches already executed stay in the table and the partly built batch is dropped.
	 * String.split drops trailing empty strings, so a final newline does no harm.
	 */
	public void resetLevels() {
		truncateLevels();
		Connection conn=null;
		PreparedStatement pstmt=null;
		
		try {
			conn=SelnolinApplication.getDataRepository().getConnection("reinitLevels");
			String sql=I18NManager.getResource("defaults_levels.txt");
			String[] lines=sql.split("\n");

			pstmt=conn.prepareStatement("INSERT INTO LEVELS (STAT_ID,NB_PLAYERS,POSITION,ZONE,LEVEL1,LEVEL2,LEVEL3) VALUES (?,?,?,?,?,?,?)");
			int nbBatch=0;
			int k;

			for (String entryBD : lines) {
				k=0;
				String[] datas=entryBD.split(",");
				// A line with fewer than seven fields throws ArrayIndexOutOfBoundsException, and
				// the catch below ends the load.
				pstmt.setInt(++k, Integer.parseInt(datas[0]));   // STAT_ID
				pstmt.setInt(++k, Integer.parseInt(datas[1]));   // NB_PLAYERS
				pstmt.setInt(++k, Integer.parseInt(datas[2]));   // POSITION
				pstmt.setInt(++k, Integer.parseInt(datas[3]));   // ZONE
				pstmt.setInt(++k, Integer.parseInt(datas[4]));   // LEVEL 1
				pstmt.setInt(++k, Integer.parseInt(datas[5]));   // LEVEL 2
				// Only the last field is trimmed, which strips a trailing carriage return. The
				// other fields must contain no spaces, because Integer.parseInt rejects them.
				pstmt.setInt(++k, Integer.parseInt(datas[6].trim()));   // LEVEL 3
				pstmt.addBatch();
				// Sends the batch every 100 rows. For 250 lines it runs after rows 100 and 200,
				// and the check after the loop sends the remaining 50.
				if (++nbBatch >= 100) {
					nbBatch = 0;
					pstmt.executeBatch();
					pstmt.clearBatch();
				}
			}
			// nbBatch is zero when the line count is an exact multiple of 100, so no empty batch
			// is sent.
			if(nbBatch>0){
				pstmt.executeBatch();
			}

		}
		catch(Exception e){
			SelnolinUtils.error(e.getMessage(),e);
		} finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * Empties LEVELS on a separate connection. A failure is only logged, so resetLevels still
	 * inserts on top of any rows that remain.
	 */
	private void truncateLevels(){
		Connection conn=null;
		PreparedStatement pstmt=null;
		try {
			conn=SelnolinApplication.getDataRepository().getConnection("insertFilterNode");
			pstmt=conn.prepareStatement("TRUNCATE TABLE LEVELS");
			pstmt.execute();
		}
		catch(Exception e){
			SelnolinUtils.error(e.getMessage(),e);
		} finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * Sets the three level thresholds of one statistic configuration to the averages of the
	 * matching LEVELS rows. The SQL is built as text, with optional IN lists for the zone range,
	 * the allowed positions and the player-count range. Each list ends with a trailing comma and a
	 * newline, and one replace strips them before the statement is prepared. With no matching rows
	 * the defaults 10, 30 and 50 are used; on a query error the configuration is left unchanged.
	 */
	public void updateStatisticLevels(StatisticConfiguration config,int nbPlayersMin,int nbPlayersMax) {
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet res=null;
		try {
			conn=SelnolinApplication.getDataRepository().getConnection("getNavigationNodeChildren");
			// config.getStatistic() is concatenated through its string form, which has to read as
			// the STAT_ID value stored in LEVELS.
			String sql="SELECT SUM(LEVEL1),SUM(LEVEL2),SUM(LEVEL3),COUNT(STAT_ID) FROM LEVELS WHERE STAT_ID="+config.getStatistic();
			// The zone clause is left out when the range is the full ZONE_3 to ZONE_150_PLUS span.
			// Otherwise every zone id from min to max is listed, so ids 2 to 4 give " AND ZONE IN
			// (2,3,4,\n)".
			if(config.getZoneMin()!=Zone.ZONE_3 || config.getZoneMax()!=Zone.ZONE_150_PLUS){
				sql+=" AND ZONE IN (";
				for(int zone=config.getZoneMin().getId();zone<=config.getZoneMax().getId();zone++){
					sql+=zone+",";
				}
				// The "\n)" closer works with the replace at prepare time: ",\n" is removed, so
				// "(2,3,4,\n)" becomes "(2,3,4)" and the trailing comma never reaches the
				// database.
				sql+="\n)";
			}
			if(config.getExcludedPositions().size()>0){
				// Positions are compared through the ButtonPosition expression built from the
				// POSITION and NB_PLAYERS columns. Only positions not in the excluded set are
				// listed.
				sql+=" AND "+ButtonPosition.sqlWithoutHand("POSITION", "NB_PLAYERS")+" IN (";
				for(Position pos : Position.getPositions()){
					if(! config.getExcludedPositions().contains(pos)){
						sql+=pos+",";
					}
				}
				sql+="\n)";
			}
			// A range of 2 to 10 players counts as unrestricted and adds no clause. A range of 3
			// to 6 lists "3,4,5,6".
			if(nbPlayersMin>2 || nbPlayersMax<10){ // not all players
				sql+=" AND NB_PLAYERS IN (";
				for(int nbPlayer=nbPlayersMin;nbPlayer<=nbPlayersMax;nbPlayer++){
					sql+=nbPlayer+",";
				}
				sql+="\n)";
			}
			pstmt=conn.prepareStatement(sql.replace(",\n", ""));
			res=pstmt.executeQuery();
			int nbCases=0;
			// An aggregate with no GROUP BY always returns one row. When nothing matches, COUNT is
			// 0 and the SUMs are NULL, which getInt reads as 0, so the default branch is taken.
			if(res.next()){
				nbCases=res.getInt("COUNT(STAT_ID)");
				int level1=res.getInt("SUM(LEVEL1)");
				int level2=res.getInt("SUM(LEVEL2)");
				int level3=res.getInt("SUM(LEVEL3)");
				if(nbCases>0){
					// Averages use integer division: sums of 31, 90 and 152 over 3 rows give
					// levels 10, 30 and 50.
					config.setLevel(1, level1/nbCases);
					config.setLevel(2, level2/nbCases);
					config.setLevel(3, level3/nbCases);
				}
				else{
					config.setLevel(1, 10);
					config.setLevel(2, 30);
					config.setLevel(3, 50);
				}
			}
		}
		catch(Exception e){
			SelnolinUtils.error(e.getMessage(),e);
		} finally {
			// This DbUtils overload closes the result set, the statement and the connection
			// together, ignoring an error from any of them.
			DbUtils.closeQuietly(conn,pstmt,res);
		}
	}
	
	/**
	 * Builds the auto-filter model nodes for one module. Module 1 reads hands_summaries_v2_h1 with
	 * the tournament message keys; any other value reads hands_summaries_v2_h2 with the cash-game
	 * keys. A first query sets flags for which table sizes and limit buckets have rows with
	 * currency above 0. Then three period nodes, four limit nodes and four player-count nodes are
	 * added, with an empty FilterNode between the groups. On success the list holds 13 entries;
	 * after an error it holds only the nodes added before the failure.
	 */
	public List<FilterNode> getModels(int moduleInt){
		List<FilterNode> models=new ArrayList<FilterNode>();
		if(moduleInt==1){
			// The flags start false and are only ever set, so each one records whether at least
			// one grouped row fell into that table size or limit bucket.
			boolean HU=false,_3H=false,SH=false,FR=false;
			boolean micro=false,low=false,medium=false,high=false;
			Connection conn=null;
			PreparedStatement pstmt=null;
			ResultSet res=null;
			try {
				conn=SelnolinApplication.getDataRepository().getConnection("getModels");
				pstmt=conn.prepareStatement("SELECT NBPLAYERS, dayofweek(start_date), LIMIT_DETAILS from hands_summaries_v2_h1 where currency > 0 GROUP BY NBPLAYERS, dayofweek(start_date), LIMIT_DETAILS");
				res=pstmt.executeQuery();
				while(res.next()){
					// Table sizes map as follows: 2 sets HU, 3 sets both 3H and SH, 4 to 6 set SH,
					// and anything larger sets FR. A count below 2 also lands in SH, because only
					// the <=6 test catches it.
					int nbPlayers=res.getInt("NBPLAYERS");
					if(nbPlayers==2){
						HU=true;
					}
					else if(nbPlayers==3){
						_3H=true;
						SH=true;
					}
					else if(nbPlayers<=6){
						SH=true;
					}
					else{
						FR=true;
					}
					int limit_details=res.getInt("LIMIT_DETAILS");
					// The buckets are <=3, 4-5, 6-8 and >=9, the same ranges selected by the
					// limit filter strings below, whose limit_min is exclusive.
					if(limit_details<=3){
						micro=true;
					}
					else if(limit_details<=5){
						low=true;
					}
					else if(limit_details<=8){
						medium=true;
					}
					else {
						high=true;
					}
				}
				FilterNode last24=new FilterNode(1,4,1,I18NManager.getMessage("i18n_node.last_24"),"period=3\n");
				// The model key is the same one tested against the parameters service just below,
				// so storing a parameter under that name switches the model's state from 1 to 0.
				last24.setKeyModel("filter_auto.hands.1.24");
				models.add(last24);
				// Period models ignore the data flags. Their state is 1 while no parameter named
				// by the model key exists, and 0 once, for example, "filter_auto.hands.1.24" is
				// stored.
				if(!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.24")){
					last24.setModelState(1);
				}
				else{
					last24.setModelState(0);
				}
				FilterNode thisMonth=new FilterNode(2,4,1,I18NManager.getMessage("i18n_node.this_month"),"period=11\n");
				thisMonth.setKeyModel("filter_auto.hands.1.month");
				models.add(thisMonth);
				if(!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.month")){
					thisMonth.setModelState(1);
				}
				else{
					thisMonth.setModelState(0);
				}
				FilterNode thisYear=new FilterNode(3,4,1,I18NManager.getMessage("i18n_node.this_year"),"period=23\n");
				thisYear.setKeyModel("filter_auto.hands.1.year");
				models.add(thisYear);
				if(!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.year")){
					thisYear.setModelState(1);
				}
				else{
					thisYear.setModelState(0);
				}
				// Places an empty FilterNode between the period and limit groups. The list order
				// is periods at indexes 0 to 2, empty at 3, limits at 4 to 7, empty at 8 and
				// player counts at 9 to 12.
				models.add(new FilterNode());

				// The limit nodes use the same buckets as the flags: micro has only limit_max=3
				// and high has only limit_min=8. Each state is 1 only when its bucket had data and
				// no parameter exists for its key.
				FilterNode limitNode=new FilterNode(10,4,1,I18NManager.getMessage("filtername.hands.tournament.micro"),"limit_max=3\n");
				limitNode.setKeyModel("filter_auto.hands.1.micro");
				models.add(limitNode);
				if(micro && !SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.micro")){
					limitNode.setModelState(1);
				}
				else{
					limitNode.setModelState(0);
				}
				limitNode=new FilterNode(11,4,1,I18NManager.getMessage("filtername.hands.tournament.low"),"limit_min=3\nlimit_max=5\n");
				limitNode.setKeyModel("filter_auto.hands.1.low");
				models.add(limitNode);
				if(low && !SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.low")){
					limitNode.setModelState(1);
				}
				else{
					limitNode.setModelState(0);
				}
				limitNode=new FilterNode(12,4,1,I18NManager.getMessage("filtername.hands.tournament.medium"),"limit_min=5\nlimit_max=8\n");
				limitNode.setKeyModel("filter_auto.hands.1.medium");
				models.add(limitNode);
				if(medium && !SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.medium")){
					limitNode.setModelState(1);
				}
				else{
					limitNode.setModelState(0);
				}
				limitNode=new FilterNode(13,4,1,I18NManager.getMessage("filtername.hands.tournament.high"),"limit_min=8\n");
				limitNode.setKeyModel("filter_auto.hands.1.high");
				models.add(limitNode);
				if(high && !SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.high")){
					limitNode.setModelState(1);
				}
				else{
					limitNode.setModelState(0);
				}

				// The second empty FilterNode, between the limit and player-count groups.
				models.add(new FilterNode());

				// Player-count models store inclusive nbplayers bounds. SH spans 3 to 6 and so
				// overlaps 3H, which matches the flag logic that sets SH for three players. FR has
				// only a lower bound of 7.
				FilterNode playersNode=new FilterNode(2,4,1,I18NManager.getMessage("filtername.hands.tournament.HU"),"nbplayers_min=2\nnbplayers_max=2\n");
				playersNode.setKeyModel("filter_auto.hands.1.HU");
				models.add(playersNode);
				if(HU && !SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.HU")){
					playersNode.setModelState(1);
				}
				else{
					playersNode.setModelState(0);
				}
				playersNode=new FilterNode(3,4,1,I18NManager.getMessage("filtername.hands.tournament.3H"),"nbplayers_min=3\nnbplayers_max=3\n");
				playersNode.setKeyModel("filter_auto.hands.1.3H");
				models.add(playersNode);
				if(_3H && !SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.3H")){
					playersNode.setModelState(1);
				}
				else{
					playersNode.setModelState(0);
				}
				playersNode=new FilterNode(4,4,1,I18NManager.getMessage("filtername.hands.tournament.SH"),"nbplayers_min=3\nnbplayers_max=6\n");
				playersNode.setKeyModel("filter_auto.hands.1.SH");
				models.add(playersNode);
				if(SH && !SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.SH")){
					playersNode.setModelState(1);
				}
				else{
					playersNode.setModelState(0);
				}
				playersNode=new FilterNode(5,4,1,I18NManager.getMessage("filtername.hands.tournament.FR"),"nbplayers_min=7\n");
				playersNode.setKeyModel("filter_auto.hands.1.FR");
				models.add(playersNode);
				if(FR && !SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.FR")){
					playersNode.setModelState(1);
				}
				else{
					playersNode.setModelState(0);
				}

			}
			catch (Exception e) {
				// Any exception from the query or the parameters service is logged, and the partly
				// built list is returned.
				SelnolinUtils.error(e.getMessage(),e);
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		}
		else{
			// Builds the same nodes as module 1, but passes module 2 to every FilterNode and uses
			// the hands_summaries_v2_h2 table, the "filtername.hands.cashgame.*" messages and the
			// "filter_auto.hands.2.*" model keys. A change to one branch normally needs the same
			// change in the other.
			boolean HU=false,_3H=false,SH=false,FR=false;
			boolean micro=false,low=false,medium=false,high=false;
			Connection conn=null;
			PreparedStatement pstmt=null;
			ResultSet res=null;
			try {
				conn=SelnolinApplication.getDataRepository().getConnection("getModels");
				// The same grouped scan as in module 1, run against the h2 table.
				pstmt=conn.prepareStatement("SELECT NBPLAYERS, dayofweek(start_date), LIMIT_DETAILS from hands_summaries_v2_h2 where currency > 0 GROUP BY NBPLAYERS, dayofweek(start_date), LIMIT_DETAILS");
				res=pstmt.executeQuery();
				while(res.next()){
					int nbPlayers=res.getInt("NBPLAYERS");
					if(nbPlayers==2){
						HU=true;
					}
					else if(nbPlayers==3){
						_3H=true;
						SH=true;
					}
					else if(nbPlayers<=6){
						SH=true;
					}
					else{
						FR=true;
					}
					int limit_details=res.getInt("LIMIT_DETAILS");
					if(limit_details<=3){
						micro=true;
					}
					else if(limit_details<=5){
						low=true;
					}
					else if(limit_details<=8){
						medium=true;
					}
					else {
						high=true;
					}
				}
				// As in module 1, the period models for module 2 ignore the data flags; only the
				// "filter_auto.hands.2.*" parameter decides their state.
				FilterNode last24=new FilterNode(1,4,2,I18NManager.getMessage("i18n_node.last_24"),"period=3\n");
				last24.setKeyModel("filter_auto.hands.2.24");
				models.add(last24);
				if(!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.24")){
					last24.setModelState(1);
				}
				else{
					last24.setModelState(0);
				}
				FilterNode thisMonth=new FilterNode(2,4,2,I18NManager.getMessage("i18n_node.this_month"),"period=11\n");
				thisMonth.setKeyModel("filter_auto.hands.2.month");
				models.add(thisMonth);
				if(!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.month")){
					thisMonth.setModelState(1);
				}
				else{
					thisMonth.setModelState(0);
				}
				FilterNode thisYear=new FilterNode(3,4,2,I18NManager.getMessage("i18n_node.this_year"),"period=23\n");
				thisYear.setKeyModel("filter_auto.hands.2.year");
				models.add(thisYear);
				if(!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.year")){
					thisYear.setModelState(1);
				}
				else{
					thisYear.setModelState(0);
				}

				models.add(new FilterNode());

				FilterNode limitNode=new FilterNode(10,4,2,I18NManager.getMessage("filtername.hands.cashgame.micro"),"limit_max=3\n");
				limitNode.setKeyModel("filter_auto.hands.2.micro");
				models.add(limitNode);
				if(micro && !SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.micro")){
					limitNode.setModelState(1);
				}
				else{
					limitNode.setModelState(0);
				}
				limitNode=new FilterNode(11,4,2,I18NManager.getMessage("filtername.hands.cashgame.low"),"limit_min=3\nlimit_max=5\n");
				limitNode.setKeyModel("filter_auto.hands.2.low");
				models.add(limitNode);
				if(low && !SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.low")){
					limitNode.setModelState(1);
				}
				else{
					limitNode.setModelState(0);
				}
				limitNode=new FilterNode(12,4,2,I18NManager.getMessage("filtername.hands.cashgame.medium"),"limit_min=5\nlimit_max=8\n");
				limitNode.setKeyModel("filter_auto.hands.2.medium");
				models.add(limitNode);
				if(medium && !SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.medium")){
					limitNode.setModelState(1);
				}
				else{
					limitNode.setModelState(0);
				}
				// The high model has no upper bound, so every limit above 8 falls into it.
				limitNode=new FilterNode(13,4,2,I18NManager.getMessage("filtername.hands.cashgame.high"),"limit_min=8\n");
				limitNode.setKeyModel("filter_auto.hands.2.high");
				models.add(limitNode);
				if(high && !SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.high")){
					limitNode.setModelState(1);
				}
				else{
					limitNode.setModelState(0);
				}

				models.add(new FilterNode());

				FilterNode playersNode=new FilterNode(2,4,2,I18NManager.getMessage("filtername.hands.cashgame.HU"),"nbplayers_min=2\nnbplayers_max=2\n");
				playersNode.setKeyModel("filter_auto.hands.2.HU");
				models.add(playersNode);
				if(HU && !SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.HU")){
					playersNode.setModelState(1);
				}
				else{
					playersNode.setModelState(0);
				}
				playersNode=new FilterNode(3,4,2,I18NManager.getMessage("filtername.hands.cashgame.3H"),"nbplayers_min=3\nnbplayers_max=3\n");
				playersNode.setKeyModel("filter_auto.hands.2.3H");
				models.add(playersNode);
				if(_3H && !SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.3H")){
					playersNode.setModelState(1);
				}
				else{
					playersNode.setModelState(0);
				}
				playersNode=new FilterNode(4,4,2,I18NManager.getMessage("filtername.hands.cashgame.SH"),"nbplayers_min=3\nnbplayers_max=6\n");
				playersNode.setKeyModel("filter_auto.hands.2.SH");
				models.add(playersNode);
				if(SH && !SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.SH")){
					playersNode.setModelState(1);
				}
				else{
					playersNode.setModelState(0);
				}
				playersNode=new FilterNode(5,4,2,I18NManager.getMessage("filtername.hands.cashgame.FR"),"nbplayers_min=7\n");
				playersNode.setKeyModel("filter_auto.hands.2.FR");
				models.add(playersNode);
				if(FR && !SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.FR")){
					playersNode.setModelState(1);
				}
				else{
					playersNode.setModelState(0);
				}

			}
			catch (Exception e) {
				SelnolinUtils.error(e.getMessage(),e);
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		}
		// Holds the nodes for whichever module branch ran, or an empty list if its first query
		// failed.
		return models;
	}
	
	// cached summaries for global profiles
	private Hashtable<String,StatisticSummary> globalSummaries=new Hashtable<String,StatisticSummary>();
	/**
	 * The alias given to the stack segment expression in every query, so select lists, GROUP BY
	 * clauses and getInt lookups use the same name.
	 */
	private static final String COLUMN_STACK_SEGMENT="STACK_SEGMENT";
	
	/**
	 * Drops every cached global summary, so the next setPlayerStatistics call that meets the cache
	 * conditions recomputes from the database.
	 */
	public void deleteGlobalSummaries(){
		globalSummaries.clear();
	}

	/**
	 * Fills statisticsSummary from the database for its player, filter node and data
	 * configuration, and does nothing until the application service reports it is initialised. It
	 * resets the profiles, resolves the period and date bounds, and builds the WHERE text. It may
	 * then narrow the start date to the newest nbHandsMax hands before running the preflop,
	 * postflop, performance and tournament queries in that order. Errors are logged and leave the
	 * counters already added. When the summary has no results where, it then calls itself once per
	 * results key.
	 */
	public void setPlayerStatisticsSummary(StatisticSummary statisticsSummary,PokerGame game,boolean hero) {
		if(!SelnolinApplication.getApplicationService().isInited())
			return;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet res=null;
		
		// The reset runs before any query because every counter below is added with add* calls
		// rather than set.
		statisticsSummary.resetStatisticProfiles();

		FilterNode node=statisticsSummary.getFilterNode();
		
		Properties filters=node.getFilters();
		// hud is true when the node carries a HUD method key. Only then does a missing hero- or
		// opponents-specific period or start date remove the generic one.
		boolean hud=filters.containsKey("hud_method_hero") || filters.containsKey("hud_method_opponents");
		
		if(hero){
			// The hero and opponents keys override the generic ones; "period_hero=3", for example,
			// is written back as period 3 for this fill.
			if(filters.containsKey("period_hero"))
				node.setFilter("period", Long.parseLong(filters.getProperty("period_hero")));
			else if(hud)
				filters.remove("period");				
			if(filters.containsKey("start_date_hero"))
				node.setFilter("start_date", Long.parseLong(filters.getProperty("start_date_hero")));
			else if(hud)
				filters.remove("start_date");
		}
		else{
			if(filters.containsKey("period_opponents"))
				node.setFilter("period", Long.parseLong(filters.getProperty("period_opponents")));
			else if(hud)
				filters.remove("period");				
			if(filters.containsKey("start_date_opponents"))
				node.setFilter("start_date", Long.parseLong(filters.getProperty("start_date_opponents")));
			else if(hud)
				filters.remove("start_date");
		}
		
		// The period is passed to the filter service before start_date and end_date are read
		// below, so any dates it writes into the filters apply to this fill.
		if(filters.containsKey("period")){
			SelnolinApplication.getFilterService().setPeriod(filters,Integer.parseInt(filters.getProperty("period")));
		}
		// A date of 0 means no bound. getWherePlayerId adds a placeholder only for a bound above
		// 0, and each query below binds only the bounds that are set.
		long startDate=0,endDate=0;
		if(filters.containsKey("start_date"))
			startDate=Long.parseLong(filters.getProperty("start_date"));
		if(filters.containsKey("end_date"))
			endDate=Long.parseLong(filters.getProperty("end_date"));
		// For a results sub-summary, the window start held by the summary replaces the filter
		// start date. The parent passes its own final start date when it creates these
		// sub-summaries at the end of this method.
		if(statisticsSummary.getResultsWhere()!=null){ // compile statistics results
			startDate = statisticsSummary.getWindowStart();
		}
		// The WHERE text is built once and reused by every query below. When the bounds are set it
		// contains "START_DATE < ?" and then "START_DATE > ?", which fixes the binding order used
		// throughout.
		String where=getWherePlayerId(statisticsSummary,game,hero,startDate,endDate);
		int playerId=statisticsSummary.getPlayerId();
		String nameTableHands;
		// A player id found in getAllMyPseudos, or id 0, reads the "_h" table; any other player
		// reads the "_o" table. The session type is added as a suffix, so an opponent in session
		// type 1 reads "hands_summaries_V2_o1".
		if(playerId!=0){
			if(SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId))
				nameTableHands = "hands_summaries_V2_h" +statisticsSummary.getSessionType();
			else
				nameTableHands = "hands_summaries_V2_o" +statisticsSummary.getSessionType();
		}
		else {
			nameTableHands="hands_summaries_V2_h"+statisticsSummary.getSessionType();
		}

		// needsGames decides whether the tournaments table is joined. It is true when the filter
		// repository asks for game data, or when the WHERE already holds the tournament join
		// condition, as it does for current-session nodes.
		boolean needsGames = FilterRepository.getFilterRepository().needsGames(node,0,"") || where.indexOf("TOURNAMENT_ID=ID_T")!=-1;
		
		try {
			conn=SelnolinApplication.getDataRepository().getConnection("setPlayerStatisticsSummary");
			// With a hand limit, the query skips the nbHandsMax newest hands and returns the start
			// date of the next one. For nbHandsMax 500, "limit 500, 1" returns the 501st newest
			// hand, and keeping only hands after it leaves the newest 500, ties on start_date
			// aside.
			if(statisticsSummary.getNbHandsMax()>0){
				int k=0;
				if(node.isCurrentSession()){
					if(needsGames){
						// The tournaments table takes the hands table's suffix from its last
						// underscore, so "hands_summaries_V2_h1" pairs with "tournaments_V2_h1".
						// In the current-session case the hands table has no alias, so start_date
						// is qualified with the full table name.
						pstmt=conn.prepareStatement("select sql_no_cache "+nameTableHands+".start_date from tournaments_V2"+
								nameTableHands.substring(nameTableHands.lastIndexOf("_"))+" as tt, "+
								nameTableHands+" "+where+" order by "+nameTableHands+".start_date DESC limit "+statisticsSummary.getNbHandsMax()+", 1");
					}
					else{
						pstmt=conn.prepareStatement("select sql_no_cache "+nameTableHands+".start_date from "+
								nameTableHands+" "+where+" order by "+nameTableHands+".start_date DESC limit "+statisticsSummary.getNbHandsMax()+", 1");
					}
				}
				else{
					if(needsGames){
						pstmt=conn.prepareStatement("select sql_no_cache start_date from tournaments_V2"+
								nameTableHands.substring(nameTableHands.lastIndexOf("_"))+" as tt, "+
								nameTableHands+" as hh "+where+" order by start_date DESC limit "+statisticsSummary.getNbHandsMax()+", 1");
					}
					else{
						pstmt=conn.prepareStatement("select sql_no_cache start_date from "+nameTableHands+" as hh "+where+" order by start_date DESC limit "+statisticsSummary.getNbHandsMax()+", 1");
					}
				}
				// Binds the end date before the start date, the order in which getWherePlayerId
				// writes the two placeholders; swapping them would invert the date window.
				if(endDate>0)
					pstmt.setTimestamp(++k, new Timestamp(endDate));
				if(startDate>0)
					pstmt.setTimestamp(++k, new Timestamp(startDate));
				res=pstmt.executeQuery();
				// No row means there are fewer hands than the limit, so the start date stays as it
				// is.
				if(res.next()){
					long newStartDate=res.getTimestamp(1).getTime();
					// The cut-off only tightens the window, so a later existing start date is
					// kept. An open window had no start placeholder in the WHERE; otherwise the
					// existing placeholder just receives the new value.
					if(startDate<newStartDate){
						// we modify the where if "all time" filter
						if(startDate==0){
							where=getWherePlayerId(statisticsSummary,game,hero,newStartDate,endDate);
						}
						startDate=newStartDate;
					}
				}
				// The statement and result set are closed here because both variables are
				// reassigned for the next query.
				pstmt.close();
				res.close();				
			}
			// The sample start is recorded only when a hand limit applies; otherwise it is 0.
			statisticsSummary.setSampleStart(statisticsSummary.getNbHandsMax()>0?startDate:0);
			
			// From here on, the WHERE text alone decides the join. getWherePlayerId appends the
			// tournament join condition whenever the filter needs game data, specialty types are
			// set or the node is the current session.
			needsGames = where.indexOf("TOURNAMENT_ID=ID_T")!=-1;

			// initFilters is called before the stack bounds and the six grouping flags are read
			// from the same configuration.
			statisticsSummary.getDataConfiguration().initFilters();

			statisticsSummary.setStackBounds(statisticsSummary.getDataConfiguration().getStackBounds());
			boolean positionPreflop=statisticsSummary.getDataConfiguration().isPositionPreflopFilter();
			boolean zonePreflop=statisticsSummary.getDataConfiguration().isZonePreflopFilter();
			// A combined position-and-zone flag reads both the POSITION and STACK_SEGMENT columns.
			// The selects contain those columns only when the separate position and zone flags for
			// the same street are also set.
			boolean positionAndZonePreflop=statisticsSummary.getDataConfiguration().isPositionAndZonePreflopFilter();
			boolean positionPostflop=statisticsSummary.getDataConfiguration().isPositionPostflopFilter();
			boolean zonePostflop=statisticsSummary.getDataConfiguration().isZonePostflopFilter();
			boolean positionAndZonePostflop=statisticsSummary.getDataConfiguration().isPositionAndZonePostflopFilter();

			// -- PREFLOP INVOLVED HANDS
			String select="select sql_no_cache max(hh.ID) as max_id, PF, ACTION_PREFLOP_1, ACTION_PREFLOP_2, VS_POS, COUNT(hh.HAND_ID) as NB_HANDS";

			// could-raise components
			select += ", COUNT(CASE WHEN COALESCE(cr.pf1, true) = false THEN 1 END) AS cr_pf1";
			// COALESCE(cr.x, true) = false counts only hands that have a hand_could_raise row with
			// that flag false; a hand with no such row yields true and is not counted. The preflop
			// loop reads only cr_pf1 and cr_pf2.
			select += ", COUNT(CASE WHEN COALESCE(cr.pf2, true) = false THEN 1 END) AS cr_pf2";
			select += ", COUNT(CASE WHEN COALESCE(cr.f1, true) = false THEN 1 END) AS cr_f1";
			select += ", COUNT(CASE WHEN COALESCE(cr.f2, true) = false THEN 1 END) AS cr_f2";
			select += ", COUNT(CASE WHEN COALESCE(cr.t1, true) = false THEN 1 END) AS cr_t1";
			select += ", COUNT(CASE WHEN COALESCE(cr.t2, true) = false THEN 1 END) AS cr_t2";
			select += ", COUNT(CASE WHEN COALESCE(cr.r1, true) = false THEN 1 END) AS cr_r1";
			select += ", COUNT(CASE WHEN COALESCE(cr.r2, true) = false THEN 1 END) AS cr_r2";

			// BB walks / forced play
			select += ", COUNT(CASE WHEN hh.POSITION = "+Position.BIG_BLIND.getId()+" THEN 1 END) AS bbhands";
			// A walk is a big-blind hand whose first preflop action id is 0 or below and whose
			// result is PREFLOP_COLLECT. bbhands counts all big-blind hands, so NoWalk can be
			// taken as the difference.
			select += ", COUNT(CASE WHEN hh.POSITION = "+Position.BIG_BLIND.getId()+" AND hh.ACTION_PREFLOP_1 <= 0 AND hh.RESULT = "+HandFinalResult.PREFLOP_COLLECT.getId()+" THEN 1 END) AS walks";
			// The forced-play condition comes from FilterRepository with the "hh." prefix, so its
			// columns resolve against the hands table.
			select += ", COUNT(CASE WHEN "+FilterRepository.getWhereForcedPlay("hh.")+" THEN 1 END) AS forced";

			// 5-bet faced / folded
			select += ", COUNT(fb.HAND_ID_FB) AS fb_faced, COUNT(CASE WHEN fb.FOLDED_FB = 1 THEN 1 END) AS fb_folded";

			// Every extra breakdown column is added to both the select list and this GROUP BY.
			// Each result row is therefore one combination of preflop actions, vs-position and the
			// enabled breakdowns.
			String groupBy=" GROUP BY ACTION_PREFLOP_1, ACTION_PREFLOP_2, VS_POS, PF";
			if(positionPreflop){
				// The position is grouped by repeating the ButtonPosition expression, while the
				// stack segment below is grouped by its alias.
				select+=", "+ButtonPosition.sql("hh.")+" AS POSITION";
				groupBy+=", "+ButtonPosition.sql("hh.");
			}
			if(zonePreflop){
				select+=", "+statisticsSummary.getDataConfiguration().getStackSegmentSql()+" AS "+COLUMN_STACK_SEGMENT;
				groupBy+=", "+COLUMN_STACK_SEGMENT;
			}
			boolean vsPositionPreflop=statisticsSummary.getDataConfiguration().isVsPositionPreflopFilter();
			// Computes the opener position only for first actions that face an open, using the ids
			// from StatisticUtils. Other rows, and hands without a hand_openers row, get 0.
			if(vsPositionPreflop){
				// opener position when facing an open
				select+=", CASE WHEN hh.ACTION_PREFLOP_1 IN ("+StatisticUtils.getFacingOpenIds()+") THEN COALESCE("+
						ButtonPosition.sql("op.OPENER_POS","hh.NBPLAYERS","hh.HAND_ID","hh.HAND_NUM")+
						", 0) ELSE 0 END AS opener_pos";
				groupBy+=", opener_pos";
			}
			String sql;
			// The tournaments table is listed in a comma join, and its join condition is carried
			// by the WHERE text.
			if(needsGames){
				sql=select+" from tournaments_V2"+nameTableHands.substring(nameTableHands.lastIndexOf("_"))+" as tt, "+
						nameTableHands+" as hh ";
			}
			else{
				sql=select+" from "+nameTableHands+" as hh ";
			}
			// join to hand_could_raise & hand_five_bet tables
			sql+="LEFT JOIN hand_could_raise cr ON cr.HAND_ID_CR = hh.HAND_ID AND cr.PLAYER_ID_CR = hh.PLAYER_ID AND cr.HAND_NUM_CR = hh.HAND_NUM ";
			// Both joins are LEFT joins on hand id, player id and hand number, so hands without
			// could-raise or five-bet rows still count in NB_HANDS.
			sql+="LEFT JOIN hand_five_bet fb ON fb.HAND_ID_FB = hh.HAND_ID AND fb.PLAYER_ID_FB = hh.PLAYER_ID AND fb.HAND_NUM_FB = hh.HAND_NUM ";
			// by-vs-opener-position filter
			if (vsPositionPreflop) {
				// hand_openers is matched by hand id and hand number only, not by player.
				sql+="LEFT JOIN hand_openers op ON op.HAND_ID_OP = hh.HAND_ID AND op.HAND_NUM_OP = hh.HAND_NUM ";
			}

			List<String> sqls = new ArrayList<String>();
			
			// In opponent view the hand ids come from the hand service. They are placed in IN
			// lists of at most 100,000 ids, one query per chunk, and all rows add to the same
			// counters. For 250,000 ids, three queries cover 0 to 99,999, 100,000 to 199,999 and
			// 200,000 to 249,999. With no ids, no preflop query runs at all.
			if(statisticsSummary.getViewMode()==StatisticViewMode.OPPONENT){
				List<Integer> opponentHandIds = new ArrayList<Integer>();
				// setModule receives the game's session type before the node is passed to
				// getAllResultsHandIds.
				node.setModule(game.getSessionType());
				opponentHandIds=SelnolinApplication.getHandService().getAllResultsHandIds(node,game, statisticsSummary.getPlayerId(), "SITE_ID", "ASC");
				System.err.println("viewMode="+statisticsSummary.getViewMode()+", nb hands:"+opponentHandIds.size());
				int chunkSize = 100_000;
				for (int i = 0; i < opponentHandIds.size(); i += chunkSize) {
					int end = Math.min(i + chunkSize, opponentHandIds.size());
					List<Integer> subset = opponentHandIds.subList(i, end);
					// Process the subset (chunk) of IDs
					String handIdsStr = Joiner.on(',').join(subset);
					// Only the select and join text has "_h" replaced by "_o", turning
					// "hands_summaries_V2_h1" and "tournaments_V2_h1" into their "_o1" forms. The
					// WHERE is appended afterwards and is left unchanged.
					String finalSql = sql.replace("_h", "_o") + where + " AND hh.HAND_ID IN (" + handIdsStr + ") " + groupBy;
					// drop the player clause from the where
					int index = finalSql.indexOf(" WHERE ") + 7;
					int index2 = finalSql.indexOf(" PLAYER_ID>0 ");
					String toRemove = finalSql.substring(index, index2);
					finalSql = finalSql.replace(toRemove, "");
					sqls.add(finalSql);
				}
			} else {
				String finalSql = sql + where + groupBy;
				sqls.add(finalSql);
			}
			
			// Each statement binds the same date values, end first and start second, as in the
			// narrowing query.
			for(String finalSql : sqls) {
				pstmt=conn.prepareStatement(finalSql);
				int k=0;
				if(endDate>0)
					pstmt.setTimestamp(++k, new Timestamp(endDate));
				if(startDate>0)
					pstmt.setTimestamp(++k, new Timestamp(startDate));
				res=pstmt.executeQuery();
				while(res.next()){
					long maxId=res.getLong("MAX_ID");
					// maxId keeps the largest hands-table ID seen across all rows and chunks.
					if(statisticsSummary.getMaxId()==0 || statisticsSummary.getMaxId()<maxId){
						statisticsSummary.setMaxId(maxId);
					}
					int nbcases=res.getInt("NB_HANDS");
					// Plain counts such as hand totals pass 0 as the could-raise argument, while
					// action counters pass the matching cr_* count.
					statisticsSummary.addTimesGlobal(Statistic.nbhands, nbcases,0);

					int bbHands=res.getInt("bbhands");
					int walks=res.getInt("walks");
					statisticsSummary.addTimesGlobal(Statistic.Walk, walks,0);
					// Walk and NoWalk split the big-blind hands: 40 big-blind hands with 6 walks
					// add 6 to Walk and 34 to NoWalk. ForcedPlay and five-bet folds are split the
					// same way against their own totals.
					statisticsSummary.addTimesGlobal(Statistic.NoWalk, bbHands-walks,0);
					int forced=res.getInt("forced");
					statisticsSummary.addTimesGlobal(Statistic.ForcedPlay, forced,0);
					statisticsSummary.addTimesGlobal(Statistic.NoForcedPlay, nbcases-forced,0);

					int fiveBetFaced=res.getInt("fb_faced");
					int fiveBetFolded=res.getInt("fb_folded");
					statisticsSummary.addTimesGlobal(Statistic.FoldAt5Bet, fiveBetFolded,0);
					statisticsSummary.addTimesGlobal(Statistic.NotFoldAt5Bet, fiveBetFaced-fiveBetFolded,0);

					// Ids are turned back into enum values. Only the raise, call and fold values
					// of PF add a preflop-action counter below.
					PreflopAction PF=PreflopAction.get(res.getInt("PF"));
					Statistic actionPreflop1=Statistic.get(res.getInt("ACTION_PREFLOP_1"));					
					Statistic actionPreflop2=Statistic.get(res.getInt("ACTION_PREFLOP_2"));
					VsPosition vsPosition=VsPosition.get(res.getInt("VS_POS"));
					// open limped-raised + sb shoved + button limp
					Statistic openLimpedRaised=StatisticUtils.getOpenLimpedRaisedCounter(actionPreflop2, vsPosition);
					Statistic sbShoved=StatisticUtils.getSbShovedCounter(actionPreflop1, vsPosition);
					Statistic buttonLimp=StatisticUtils.getButtonLimpCounter(actionPreflop1, vsPosition);

					// preflop could-raise counters
					int nbCRPF1 = res.getInt("cr_pf1");
					int nbCRPF2 = res.getInt("cr_pf2");

					// Each counter receives the group's hand count together with its could-raise
					// count, so one row adds all of its hands at once.
					if(PF==PreflopAction.PF_PFR){
						statisticsSummary.addTimesGlobal(Statistic.PreflopRaise, nbcases, nbCRPF1);
					}
					else if(PF==PreflopAction.PF_PFC){
						statisticsSummary.addTimesGlobal(Statistic.PreflopCall, nbcases, nbCRPF1);
					}					
					else if(PF==PreflopAction.PF_PFF){
						statisticsSummary.addTimesGlobal(Statistic.PreflopFold, nbcases, nbCRPF1);
					}					
					// The first preflop action is counted under itself. Against early or steal
					// positions it also feeds the profile counters: FoldAtSqueeze to profilFold,
					// OverCalled to profilCall and SqueezePreflop to profil3Bet for that position.
					if(actionPreflop1.isNotEmpty()){
						// main preflop counters
						statisticsSummary.addTimesGlobal(actionPreflop1, nbcases, nbCRPF1);
						// compute stats profiles counters
						if(vsPosition == VsPosition.vsEarly){
							if( actionPreflop1 == Statistic.FoldAtSqueeze){
								statisticsSummary.addTimesGlobal(Statistic.profilFoldVsEarly, nbcases, nbCRPF1);
							}
							else if( actionPreflop1 == Statistic.OverCalled){
								statisticsSummary.addTimesGlobal(Statistic.profilCallVsEarly, nbcases, nbCRPF1);
							}
							else if( actionPreflop1 == Statistic.SqueezePreflop){
								statisticsSummary.addTimesGlobal(Statistic.profil3BetVsEarly, nbcases, nbCRPF1);
							}
						}
						else if(vsPosition == VsPosition.vsSteal){ 
							if( actionPreflop1 == Statistic.FoldAtSqueeze){
								statisticsSummary.addTimesGlobal(Statistic.profilFoldVsSteal, nbcases, nbCRPF1);							
							}
							else  if( actionPreflop1 == Statistic.OverCalled){
								statisticsSummary.addTimesGlobal(Statistic.profilCallVsSteal, nbcases, nbCRPF1);
							}
							else  if( actionPreflop1 == Statistic.SqueezePreflop){
								statisticsSummary.addTimesGlobal(Statistic.profil3BetVsSteal, nbcases, nbCRPF1);
							}
						} 
					}
					// second preflop action
					if(actionPreflop2.isNotEmpty()){
						statisticsSummary.addTimesGlobal(actionPreflop2, nbcases, nbCRPF2);
					}
					// open limped-raised counter
					if(openLimpedRaised!=null){
						// The open-limped-raised counter takes cr_pf2, as it is derived from the
						// second action. The sb-shoved and button-limp counters are derived from
						// the first action and take cr_pf1.
						statisticsSummary.addTimesGlobal(openLimpedRaised, nbcases, nbCRPF2);
					}
					// sb shoved counter
					if(sbShoved!=null){
						statisticsSummary.addTimesGlobal(sbShoved, nbcases, nbCRPF1);
					}
					// button limp counter
					if(buttonLimp!=null){
						statisticsSummary.addTimesGlobal(buttonLimp, nbcases, nbCRPF1);
					}
					
					// The position, zone and zone-position blocks repeat the global counting, each
					// against one breakdown key, so a new preflop counter must be added in all
					// four places.
					if(positionPreflop){
						Position position=Position.get(res.getInt("POSITION"));
						statisticsSummary.addPosition(position,Statistic.nbhands, nbcases, 0);
						statisticsSummary.addPosition(position,Statistic.Walk, walks, 0);
						statisticsSummary.addPosition(position,Statistic.NoWalk, bbHands-walks, 0);
						statisticsSummary.addPosition(position,Statistic.ForcedPlay, forced, 0);
						statisticsSummary.addPosition(position,Statistic.NoForcedPlay, nbcases-forced, 0);
						statisticsSummary.addPosition(position,Statistic.FoldAt5Bet, fiveBetFolded, 0);
						statisticsSummary.addPosition(position,Statistic.NotFoldAt5Bet, fiveBetFaced-fiveBetFolded, 0);
						if(PF==PreflopAction.PF_PFR){
							statisticsSummary.addPosition(position,Statistic.PreflopRaise, nbcases, nbCRPF1);
						}
						else if(PF==PreflopAction.PF_PFC){
							statisticsSummary.addPosition(position,Statistic.PreflopCall, nbcases, nbCRPF1);
						}
						else if(PF==PreflopAction.PF_PFF){
							statisticsSummary.addPosition(position,Statistic.PreflopFold, nbcases, nbCRPF1);
						}
						if(actionPreflop1.isNotEmpty()){
							statisticsSummary.addPosition(position,actionPreflop1, nbcases, nbCRPF1);
							// compute stats profiles counters
							if(vsPosition == VsPosition.vsEarly){
								if(actionPreflop1 == Statistic.FoldAtSqueeze){
									statisticsSummary.addPosition(position,Statistic.profilFoldVsEarly, nbcases, nbCRPF1);
								}
								else if( actionPreflop1 == Statistic.OverCalled){
									statisticsSummary.addPosition(position,Statistic.profilCallVsEarly, nbcases, nbCRPF1);
								}
								else if( actionPreflop1 == Statistic.SqueezePreflop){
									statisticsSummary.addPosition(position,Statistic.profil3BetVsEarly, nbcases, nbCRPF1);
								}
							}
							else if(vsPosition == VsPosition.vsSteal){ 
								if( actionPreflop1 == Statistic.FoldAtSqueeze){
									statisticsSummary.addPosition(position,Statistic.profilFoldVsSteal, nbcases, nbCRPF1);							
								}
								else  if( actionPreflop1 == Statistic.OverCalled){
									statisticsSummary.addPosition(position,Statistic.profilCallVsSteal, nbcases, nbCRPF1);
								}
								else  if( actionPreflop1 == Statistic.SqueezePreflop){
									statisticsSummary.addPosition(position,Statistic.profil3BetVsSteal, nbcases, nbCRPF1);
								}
							} 
						}
						if(actionPreflop2.isNotEmpty()){
							statisticsSummary.addPosition(position,actionPreflop2, nbcases, nbCRPF2);
						}
						if(openLimpedRaised!=null)
							statisticsSummary.addPosition(position,openLimpedRaised, nbcases, nbCRPF2);
						if(sbShoved!=null)
							statisticsSummary.addPosition(position,sbShoved, nbcases, nbCRPF1);
						if(buttonLimp!=null)
							statisticsSummary.addPosition(position,buttonLimp, nbcases, nbCRPF1);
					}
					// The zone is the stack segment number computed by the configuration's SQL
					// expression.
					if(zonePreflop){
						int zone=res.getInt(COLUMN_STACK_SEGMENT);
						statisticsSummary.addZone(zone,Statistic.nbhands, nbcases, 0);
						statisticsSummary.addZone(zone,Statistic.Walk, walks, 0);
						statisticsSummary.addZone(zone,Statistic.NoWalk, bbHands-walks, 0);
						statisticsSummary.addZone(zone,Statistic.ForcedPlay, forced, 0);
						statisticsSummary.addZone(zone,Statistic.NoForcedPlay, nbcases-forced, 0);
						statisticsSummary.addZone(zone,Statistic.FoldAt5Bet, fiveBetFolded, 0);
						statisticsSummary.addZone(zone,Statistic.NotFoldAt5Bet, fiveBetFaced-fiveBetFolded, 0);
						if(PF==PreflopAction.PF_PFR){
							statisticsSummary.addZone(zone,Statistic.PreflopRaise, nbcases, nbCRPF1);
						}
						else if(PF==PreflopAction.PF_PFC){
							statisticsSummary.addZone(zone,Statistic.PreflopCall, nbcases, nbCRPF1);
						}
						else if(PF==PreflopAction.PF_PFF){
							statisticsSummary.addZone(zone,Statistic.PreflopFold, nbcases, nbCRPF1);
						}
						if(actionPreflop1.isNotEmpty()){
							statisticsSummary.addZone(zone,actionPreflop1, nbcases, nbCRPF1);
							// compute stats profiles counters
							if(vsPosition == VsPosition.vsEarly){
								if(actionPreflop1 == Statistic.FoldAtSqueeze){
									statisticsSummary.addZone(zone,Statistic.profilFoldVsEarly, nbcases, nbCRPF1);
								}
								else if( actionPreflop1 == Statistic.OverCalled){
									statisticsSummary.addZone(zone,Statistic.profilCallVsEarly, nbcases, nbCRPF1);
								}
								else if( actionPreflop1 == Statistic.SqueezePreflop){
									statisticsSummary.addZone(zone,Statistic.profil3BetVsEarly, nbcases, nbCRPF1);
								}
							}
							else if(vsPosition == VsPosition.vsSteal){ 
								if( actionPreflop1 == Statistic.FoldAtSqueeze){
									statisticsSummary.addZone(zone,Statistic.profilFoldVsSteal, nbcases, nbCRPF1);							
								}
								else  if( actionPreflop1 == Statistic.OverCalled){
									statisticsSummary.addZone(zone,Statistic.profilCallVsSteal, nbcases, nbCRPF1);
								}
								else  if( actionPreflop1 == Statistic.SqueezePreflop){
									statisticsSummary.addZone(zone,Statistic.profil3BetVsSteal, nbcases, nbCRPF1);
								}
							} 
						}
						if(actionPreflop2.isNotEmpty()){
							statisticsSummary.addZone(zone,actionPreflop2, nbcases, nbCRPF2);
						}
						if(openLimpedRaised!=null)
							statisticsSummary.addZone(zone,openLimpedRaised, nbcases, nbCRPF2);
						if(sbShoved!=null)
							statisticsSummary.addZone(zone,sbShoved, nbcases, nbCRPF1);
						if(buttonLimp!=null)
							statisticsSummary.addZone(zone,buttonLimp, nbcases, nbCRPF1);
					}
					// Reads POSITION and STACK_SEGMENT, which the select contains only when
					// positionPreflop and zonePreflop are also true.
					if(positionAndZonePreflop){
						Position position=Position.get(res.getInt("POSITION"));
						int zone=res.getInt(COLUMN_STACK_SEGMENT);
						statisticsSummary.addZonePosition(zone, position, Statistic.nbhands, nbcases, 0);
						statisticsSummary.addZonePosition(zone, position, Statistic.Walk, walks, 0);
						statisticsSummary.addZonePosition(zone, position, Statistic.NoWalk, bbHands-walks, 0);
						statisticsSummary.addZonePosition(zone, position, Statistic.ForcedPlay, forced, 0);
						statisticsSummary.addZonePosition(zone, position, Statistic.NoForcedPlay, nbcases-forced, 0);
						statisticsSummary.addZonePosition(zone, position, Statistic.FoldAt5Bet, fiveBetFolded, 0);
						statisticsSummary.addZonePosition(zone, position, Statistic.NotFoldAt5Bet, fiveBetFaced-fiveBetFolded, 0);
						if(PF==PreflopAction.PF_PFR){
							statisticsSummary.addZonePosition(zone, position, Statistic.PreflopRaise, nbcases, nbCRPF1);
						}
						else if(PF==PreflopAction.PF_PFC){
							statisticsSummary.addZonePosition(zone, position, Statistic.PreflopCall, nbcases, nbCRPF1);
						}
						else if(PF==PreflopAction.PF_PFF){
							statisticsSummary.addZonePosition(zone, position, Statistic.PreflopFold, nbcases, nbCRPF1);
						}
						if(actionPreflop1.isNotEmpty()){
							statisticsSummary.addZonePosition(zone, position, actionPreflop1, nbcases, nbCRPF1);
							// compute stats profiles counters
							if(vsPosition == VsPosition.vsEarly){
								if(actionPreflop1 == Statistic.FoldAtSqueeze){
									statisticsSummary.addZonePosition(zone, position, Statistic.profilFoldVsEarly, nbcases, nbCRPF1);
								}
								else if( actionPreflop1 == Statistic.OverCalled){
									statisticsSummary.addZonePosition(zone, position, Statistic.profilCallVsEarly, nbcases, nbCRPF1);
								}
								else if( actionPreflop1 == Statistic.SqueezePreflop){
									statisticsSummary.addZonePosition(zone, position, Statistic.profil3BetVsEarly, nbcases, nbCRPF1);
								}
							}
							else if(vsPosition == VsPosition.vsSteal){ 
								if( actionPreflop1 == Statistic.FoldAtSqueeze){
									statisticsSummary.addZonePosition(zone, position, Statistic.profilFoldVsSteal, nbcases, nbCRPF1);							
								}
								else  if( actionPreflop1 == Statistic.OverCalled){
									statisticsSummary.addZonePosition(zone, position, Statistic.profilCallVsSteal, nbcases, nbCRPF1);
								}
								else  if( actionPreflop1 == Statistic.SqueezePreflop){
									statisticsSummary.addZonePosition(zone, position, Statistic.profil3BetVsSteal, nbcases, nbCRPF1);
								}
							} 
						}
						if(actionPreflop2.isNotEmpty()){
							statisticsSummary.addZonePosition(zone, position, actionPreflop2, nbcases, nbCRPF2);
						}
						if(openLimpedRaised!=null)
						statisticsSummary.addZonePosition(zone, position, openLimpedRaised, nbcases, nbCRPF2);
						if(sbShoved!=null)
						statisticsSummary.addZonePosition(zone, position, sbShoved, nbcases, nbCRPF1);
						if(buttonLimp!=null)
							statisticsSummary.addZonePosition(zone, position, buttonLimp, nbcases, nbCRPF1);
					}
					// Vs-opener counters apply only to first actions that face an open. When
					// position or zone grouping is off, Position.NONE and zone 0 are used as the
					// keys.
					if(vsPositionPreflop && StatisticUtils.isFacingOpen(actionPreflop1)){
						Position opener=Position.get(res.getInt("opener_pos"));
						int zone=zonePreflop?res.getInt(COLUMN_STACK_SEGMENT):0;
						Position position=positionPreflop?Position.get(res.getInt("POSITION")):Position.NONE;
						statisticsSummary.addVsPosition(zone,position,opener,actionPreflop1, nbcases, nbCRPF1);
						Statistic profil=null;
						if(vsPosition == VsPosition.vsEarly){
							// Chooses the same profile mapping as above with nested conditionals,
							// giving null for any other first action.
							profil = (actionPreflop1 == Statistic.FoldAtSqueeze ? Statistic.profilFoldVsEarly : 
											(actionPreflop1 == Statistic.OverCalled ? Statistic.profilCallVsEarly : 
												(actionPreflop1 == Statistic.SqueezePreflop ? Statistic.profil3BetVsEarly : null)));
						}
						else if(vsPosition == VsPosition.vsSteal){ 
							profil = (actionPreflop1 == Statistic.FoldAtSqueeze ? Statistic.profilFoldVsSteal : 
											(actionPreflop1 == Statistic.OverCalled ? Statistic.profilCallVsSteal : 
												(actionPreflop1 == Statistic.SqueezePreflop ? Statistic.profil3BetVsSteal : null)));
						} 
						if(profil!=null){
							statisticsSummary.addVsPosition(zone,position,opener,profil, nbcases, nbCRPF1);
						}
						if(sbShoved!=null){
							statisticsSummary.addVsPosition(zone,position,opener,sbShoved, nbcases, nbCRPF1);
						}
					}
				}
				// Closed once per chunk, because the loop prepares a new statement for each.
				res.close();
				pstmt.close();
			}
				// ---- POSTFLOP INVOLVED HANDS
				select="select sql_no_cache COUNT(hh.HAND_ID), SUM(NB_BR), SUM(NB_CCHF), SUM(NB_C), "+
				"SUM(NB_BR_F), SUM(NB_CCHF_F), SUM(NB_C_F),"+
				" SUM(NB_BR_T), SUM(NB_CCHF_T), SUM(NB_C_T),"+
				" SUM(NB_BR_R), SUM(NB_CCHF_R), SUM(NB_C_R),"+
				" CONTEXT_POSTFLOP, RESULT, "+
				"ACTION_FLOP_1, ACTION_FLOP_2, ACTION_TURN_1, ACTION_TURN_2,ACTION_RIVER_1, ACTION_RIVER_2 ";
				
				// called hands per street
				select += ", COUNT(CASE WHEN NB_C_F > 0 THEN 1 END) AS called_f, COUNT(CASE WHEN NB_C_T > 0 THEN 1 END) AS called_t, COUNT(CASE WHEN NB_C_R > 0 THEN 1 END) AS called_r";
				// reraised-folded vs reraised-other on the flop
				select += ", COUNT(CASE WHEN NB_BR_F = 1 AND NB_C_F = 0 THEN 1 END) AS reraised_fold_f, COUNT(CASE WHEN NB_C_F > 0 OR NB_BR_F > 1 THEN 1 END) AS reraised_other_f";
				
				// 4-bet-plus counter
				String fourBetPlusWhere=StatisticUtils.getFourBetPlusWhere("");

				// four_bet_plus counts the rows that match the StatisticUtils condition, built
				// with no column prefix. The second count also requires a could-raise row whose
				// flop flag f1 is false.
				select+= ", COUNT(CASE WHEN "+fourBetPlusWhere+" THEN 1 END) AS four_bet_plus, COUNT(CASE WHEN "+fourBetPlusWhere+" AND COALESCE(cr.f1, true) = false THEN 1 END) AS four_bet_plus_cr_f1";
				
				// postflop could-raise components
				select += ", COUNT(CASE WHEN COALESCE(cr.pf1, true) = false THEN 1 END) AS cr_pf1";
				// The same eight could-raise counts as in the preflop query; this loop reads the
				// flop, turn and river ones.
				select += ", COUNT(CASE WHEN COALESCE(cr.pf2, true) = false THEN 1 END) AS cr_pf2";
				select += ", COUNT(CASE WHEN COALESCE(cr.f1, true) = false THEN 1 END) AS cr_f1";
				select += ", COUNT(CASE WHEN COALESCE(cr.f2, true) = false THEN 1 END) AS cr_f2";
				select += ", COUNT(CASE WHEN COALESCE(cr.t1, true) = false THEN 1 END) AS cr_t1";
				select += ", COUNT(CASE WHEN COALESCE(cr.t2, true) = false THEN 1 END) AS cr_t2";
				select += ", COUNT(CASE WHEN COALESCE(cr.r1, true) = false THEN 1 END) AS cr_r1";
				select += ", COUNT(CASE WHEN COALESCE(cr.r2, true) = false THEN 1 END) AS cr_r2";
				
				// Postflop rows are grouped by context, result and all six street actions, so each
				// row's counts cover hands with identical action sequences.
				groupBy=" GROUP BY CONTEXT_POSTFLOP, RESULT, "+
				"ACTION_FLOP_1, ACTION_FLOP_2, ACTION_TURN_1, ACTION_TURN_2,ACTION_RIVER_1, ACTION_RIVER_2";
				
				// The postflop breakdown columns follow the preflop pattern but are controlled by
				// the postflop flags.
				if(positionPostflop){
					select+=", "+ButtonPosition.sql("hh.")+" AS POSITION";
					groupBy+=", "+ButtonPosition.sql("hh.");
				}
				if(zonePostflop){
					select+=", "+statisticsSummary.getDataConfiguration().getStackSegmentSql()+" AS "+COLUMN_STACK_SEGMENT;
					groupBy+=", "+COLUMN_STACK_SEGMENT;
				}
				if(needsGames){
					sql=select+" from tournaments_v2"+nameTableHands.substring(nameTableHands.lastIndexOf("_"))+" as tt, "+
							nameTableHands+" as hh ";
				}
				else{
					sql=select+" from "+nameTableHands+" as hh ";
				}
				
				// join to hand_could_raise table
				sql+="LEFT JOIN hand_could_raise cr ON cr.HAND_ID_CR = hh.HAND_ID AND cr.PLAYER_ID_CR = hh.PLAYER_ID AND cr.HAND_NUM_CR = hh.HAND_NUM";

				// The join text ends without a space, but the WHERE text starts with one. Unlike
				// the preflop step, this query and the later ones take no opponent-view hand list
				// and use the player WHERE as built.
				sql+=where+groupBy;
				pstmt=conn.prepareStatement(sql);
				// Binds the dates in the same order, end first and start second.
				int k=0;
				if(endDate>0)
					pstmt.setTimestamp(++k, new Timestamp(endDate));
				if(startDate>0)
					pstmt.setTimestamp(++k, new Timestamp(startDate));
				res=pstmt.executeQuery();
				while(res.next()){
					// Unaliased aggregates are read back by their expression text, which is how
					// MySQL labels them, so any change to a select expression such as "SUM(NB_BR)"
					// needs the same change here.
					int nbcases=res.getInt("COUNT(hh.HAND_ID)");
					Statistic actionFlop1=Statistic.get(res.getInt("ACTION_FLOP_1"));
					HandFinalResult result=HandFinalResult.get(res.getInt("RESULT"));
					// postflop could-raise counters
					int nbCRF1 = res.getInt("cr_f1");
					int nbCRF2 = res.getInt("cr_f2");
					int nbCRT1 = res.getInt("cr_t1");
					int nbCRT2 = res.getInt("cr_t2");
					int nbCRR1 = res.getInt("cr_r1");
					int nbCRR2 = res.getInt("cr_r2");
					// results totals
					statisticsSummary.addTimesResult(result, nbcases);
					if(positionPostflop){
						Position position=Position.get(res.getInt("POSITION"));
						statisticsSummary.addTimesResultPosition(position, result, nbcases);
					}
					if(zonePostflop){
						int zone=res.getInt(COLUMN_STACK_SEGMENT);
						statisticsSummary.addTimesResultZone(zone, result, nbcases);
					}
					if(positionAndZonePostflop){
						Position position=Position.get(res.getInt("POSITION"));
						int zone=res.getInt(COLUMN_STACK_SEGMENT);
						statisticsSummary.addTimesResultZonePosition(zone, position, result, nbcases);
					}
					// Bets and raises are paired with calls, checks and folds for the aggression
					// counters, and with calls only for the aggression-factor counters, both
					// overall and per street.
					int nbBetsRaise=res.getInt("SUM(NB_BR)");
					int nbCallsChecksFolds=res.getInt("SUM(NB_CCHF)");
					int nbCalls=res.getInt("SUM(NB_C)"); // 2 stats formula (TAF / AF)
					int nbBetsRaiseFlop=res.getInt("SUM(NB_BR_F)");
					int nbCallsChecksFoldsFlop=res.getInt("SUM(NB_CCHF_F)");
					int nbCallsFlop=res.getInt("SUM(NB_C_F)");
					int nbBetsRaiseTurn=res.getInt("SUM(NB_BR_T)");
					int nbCallsChecksFoldsTurn=res.getInt("SUM(NB_CCHF_T)");
					int nbCallsTurn=res.getInt("SUM(NB_C_T)");
					int nbBetsRaiseRiver=res.getInt("SUM(NB_BR_R)");
					int nbCallsChecksFoldsRiver=res.getInt("SUM(NB_CCHF_R)");
					int nbCallsRiver=res.getInt("SUM(NB_C_R)");
					
					int calledFlop = res.getInt("called_f");
					int calledTurn = res.getInt("called_t");
					int calledRiver = res.getInt("called_r");

					// Everything below needs a first flop action. Turn counting sits inside this
					// block and river counting inside the turn block, so a row with a turn action
					// but no flop action adds nothing.
					if(actionFlop1.isNotEmpty()){
						Statistic actionFlop2=Statistic.get(res.getInt("ACTION_FLOP_2"));
						// INVOLVED / NOT-INVOLVED
						boolean investFlop=actionFlop1.isInvestType() || actionFlop2.isInvestType();
						boolean investPostFlop=investFlop;
						// postflop context
						StreetContext context=StreetContext.get(res.getInt("CONTEXT_POSTFLOP"));
						// vs-reraised (fold / other actions)
						boolean checkRaised = StatisticUtils.isFlopCheckRaise(actionFlop2);
						int reraisedFold = 0, reraisedOther = 0;
						if(checkRaised) {
							if(HandFinalResult.FLOP_FOLD == result) {
								reraisedFold = res.getInt("reraised_fold_f");
							}
							reraisedOther = res.getInt("reraised_other_f");
						}
						// 4-bet-plus counter on the flop
						Statistic fourBetFlop = StatisticUtils.getFourBetFlopCounter(actionFlop1);
						int fourBetPlus = res.getInt("four_bet_plus");
						int fourBetPlusCR = res.getInt("four_bet_plus_cr_f1");

						// ******* <MAIN GLOBAL COUNTERS>
						statisticsSummary.addTimesPostflop(result, context, nbcases, nbCRF1);
						statisticsSummary.addTimesAgressionPostflop(nbBetsRaise, nbCallsChecksFolds, context, 0); // no CR for agression
						statisticsSummary.addTimesAgressionFactorPostflop(nbBetsRaise, nbCalls, context, 0); // no CR for agression
						statisticsSummary.addTimesAgressionFlop(nbBetsRaiseFlop, nbCallsChecksFoldsFlop, context, 0);
						statisticsSummary.addTimesAgressionFactorFlop(nbBetsRaiseFlop, nbCallsFlop, context, 0);
						// involved (flop)
						statisticsSummary.addTimesGlobal(actionFlop1, nbcases, nbCRF1);
						// INV_FLOP and NOT_INV_FLOP split the rows according to investFlop.
						statisticsSummary.addTimesGlobal(investFlop?Statistic.INV_FLOP:Statistic.NOT_INV_FLOP, nbcases, nbCRF1);
						// called (flop)
						statisticsSummary.addTimesGlobal(Statistic.CALL_FLOP, calledFlop, 0);
						// vs-reraised (fold / other actions)
						statisticsSummary.addTimesGlobal(Statistic.flopReraisedFold, reraisedFold, 0);
						statisticsSummary.addTimesGlobal(Statistic.flopReraisedOther, reraisedOther, 0);
						// ******* </MAIN GLOBAL COUNTERS>
						
						// 4-bet-plus
						if (fourBetFlop != null) {
							statisticsSummary.addTimesGlobal(fourBetFlop, fourBetPlus, fourBetPlusCR);
						}
						// second flop action
						if(actionFlop2.isNotEmpty()){
							statisticsSummary.addTimesGlobal(actionFlop2, nbcases, nbCRF2);
						}
						// The same flop counters, keyed by the row's position; the zone and
						// zone-position blocks below repeat them with their own keys.
						if(positionPostflop){
							Position position=Position.get(res.getInt("POSITION"));
							statisticsSummary.addTimesPostflopPosition(position, result, context, nbcases, nbCRF1);
							statisticsSummary.addTimesAgressionPostflopPosition(position,nbBetsRaise, nbCallsChecksFolds, context, 0);
							statisticsSummary.addTimesAgressionFactorPostflopPosition(position,nbBetsRaise, nbCalls, context, 0);
							statisticsSummary.addTimesAgressionFlopPosition(position,nbBetsRaiseFlop, nbCallsChecksFoldsFlop, context, 0);
							statisticsSummary.addTimesAgressionFactorFlopPosition(position,nbBetsRaiseFlop, nbCallsFlop, context, 0);
							statisticsSummary.addPosition(position,actionFlop1, nbcases, nbCRF1);
							statisticsSummary.addPosition(position, investFlop?Statistic.INV_FLOP:Statistic.NOT_INV_FLOP, nbcases, nbCRF1);
							// called (flop)
							statisticsSummary.addPosition(position, Statistic.CALL_FLOP, calledFlop, 0);
							// vs-reraised (fold / other actions)
							statisticsSummary.addPosition(position,Statistic.flopReraisedFold, reraisedFold, 0);
							statisticsSummary.addPosition(position,Statistic.flopReraisedOther, reraisedOther, 0);
							// 4-bet-plus (by positions)
							if (fourBetFlop != null) {
								statisticsSummary.addPosition(position,fourBetFlop, fourBetPlus, fourBetPlusCR);
							}
							if(actionFlop2.isNotEmpty()){
								statisticsSummary.addPosition(position,actionFlop2, nbcases, nbCRF2);
							}
						}
						if(zonePostflop){
							int zone=res.getInt(COLUMN_STACK_SEGMENT);
							statisticsSummary.addTimesPostflopZone(zone, result, context, nbcases, nbCRF1);
							statisticsSummary.addTimesAgressionPostflopZone(zone, nbBetsRaise, nbCallsChecksFolds, context, 0);
							statisticsSummary.addTimesAgressionFactorPostflopZone(zone,nbBetsRaise, nbCalls, context, 0);
							statisticsSummary.addTimesAgressionFlopZone(zone, nbBetsRaiseFlop, nbCallsChecksFoldsFlop, context, 0);
							statisticsSummary.addTimesAgressionFactorFlopZone(zone,nbBetsRaiseFlop, nbCallsFlop, context, 0);
							statisticsSummary.addZone(zone, actionFlop1, nbcases, nbCRF1);
							statisticsSummary.addZone(zone, investFlop?Statistic.INV_FLOP:Statistic.NOT_INV_FLOP, nbcases, nbCRF1);
							// called (flop)
							statisticsSummary.addZone(zone, Statistic.CALL_FLOP, calledFlop, 0);
							// vs reraised (fold / other actions)
							statisticsSummary.addZone(zone,Statistic.flopReraisedFold, reraisedFold, 0);
							statisticsSummary.addZone(zone,Statistic.flopReraisedOther, reraisedOther, 0);
							// 4-bet-plus (by zones)
							if (fourBetFlop != null) {
								statisticsSummary.addZone(zone,fourBetFlop, fourBetPlus, fourBetPlusCR);
							}
							if(actionFlop2.isNotEmpty()){
								statisticsSummary.addZone(zone,actionFlop2, nbcases, nbCRF2);
							}
						}
						if(positionAndZonePostflop){
							Position position=Position.get(res.getInt("POSITION"));
							int zone=res.getInt(COLUMN_STACK_SEGMENT);
							statisticsSummary.addTimesPostflopZonePosition(zone, position, result, context, nbcases, nbCRF1);
							statisticsSummary.addTimesAgressionPostflopZonePosition(zone, position, nbBetsRaise, nbCallsChecksFolds, context, 0);
							statisticsSummary.addTimesAgressionFactorPostflopZonePosition(zone, position, nbBetsRaise, nbCalls, context, 0);
							statisticsSummary.addTimesAgressionFlopZonePosition(zone, position, nbBetsRaiseFlop, nbCallsChecksFoldsFlop, context, 0);
							statisticsSummary.addTimesAgressionFactorFlopZonePosition(zone, position, nbBetsRaiseFlop, nbCallsFlop, context, 0);
							statisticsSummary.addZonePosition(zone, position, actionFlop1, nbcases, nbCRF1);
							statisticsSummary.addZonePosition(zone, position, investFlop?Statistic.INV_FLOP:Statistic.NOT_INV_FLOP, nbcases, nbCRF1);
							// called (flop)
							statisticsSummary.addZonePosition(zone, position, Statistic.CALL_FLOP, calledFlop, 0);
							// vs reraised (fold / other actions)
							statisticsSummary.addZonePosition(zone, position, Statistic.flopReraisedFold, reraisedFold, 0);
							statisticsSummary.addZonePosition(zone, position, Statistic.flopReraisedOther, reraisedOther, 0);
							// 4-bet-plus (by zones and positions)
							if (fourBetFlop != null) {
								statisticsSummary.addZonePosition(zone, position,fourBetFlop, fourBetPlus, fourBetPlusCR);
							}
							if(actionFlop2.isNotEmpty()){
								statisticsSummary.addZonePosition(zone, position,actionFlop2, nbcases, nbCRF2);
							}
						}
						// Turn and river action counters use the turn or river could-raise counts,
						// while the called counts come from the called_t and called_r columns with
						// 0.
						Statistic actionTurn1=Statistic.get(res.getInt("ACTION_TURN_1"));
						if(actionTurn1.isNotEmpty()){
							Statistic actionTurn2=Statistic.get(res.getInt("ACTION_TURN_2"));
							// INVOLVED / NOT-INVOLVED
							boolean investTurn=actionTurn1.isInvestType() || actionTurn2.isInvestType();
							investPostFlop|=investTurn;
							// add involved to global
							statisticsSummary.addTimesGlobal(investTurn?Statistic.INV_TURN:Statistic.NOT_INV_TURN, nbcases, nbCRT1);
							// called (turn)
							statisticsSummary.addTimesGlobal(Statistic.CALL_TURN, calledTurn, 0);
							statisticsSummary.addTimesGlobal(actionTurn1, nbcases, nbCRT1);
							// Turn and river aggression counters reuse the postflop context read
							// for the row.
							statisticsSummary.addTimesAgressionTurn(nbBetsRaiseTurn, nbCallsChecksFoldsTurn, context, 0);
							statisticsSummary.addTimesAgressionFactorTurn(nbBetsRaiseTurn, nbCallsTurn, context, 0);
							if(actionTurn2.isNotEmpty()){
								statisticsSummary.addTimesGlobal(actionTurn2, nbcases, nbCRT2);
							}
							if(positionPostflop){
								Position position=Position.get(res.getInt("POSITION"));
								statisticsSummary.addPosition(position,actionTurn1, nbcases, nbCRT1);
								statisticsSummary.addPosition(position, investTurn?Statistic.INV_TURN:Statistic.NOT_INV_TURN, nbcases, nbCRT1);
								// called (turn)
								statisticsSummary.addPosition(position, Statistic.CALL_TURN, calledTurn, 0);
								statisticsSummary.addTimesAgressionTurnPosition(position, nbBetsRaiseTurn, nbCallsChecksFoldsTurn, context, 0);
								statisticsSummary.addTimesAgressionFactorTurnPosition(position, nbBetsRaiseTurn, nbCallsTurn, context, 0);
								if(actionTurn2.isNotEmpty()){
									statisticsSummary.addPosition(position,actionTurn2, nbcases, nbCRT2);
								}
							}
							if(zonePostflop){
								int zone=res.getInt(COLUMN_STACK_SEGMENT);
								statisticsSummary.addZone(zone, actionTurn1, nbcases, nbCRT1);
								statisticsSummary.addZone(zone, investTurn?Statistic.INV_TURN:Statistic.NOT_INV_TURN, nbcases, nbCRT1);
								// called (turn)
								statisticsSummary.addZone(zone, Statistic.CALL_TURN, calledTurn, 0);
								statisticsSummary.addTimesAgressionTurnZone(zone, nbBetsRaiseTurn, nbCallsChecksFoldsTurn, context, 0);
								statisticsSummary.addTimesAgressionFactorTurnZone(zone, nbBetsRaiseTurn, nbCallsTurn, context, 0);
								if(actionTurn2.isNotEmpty()){
									statisticsSummary.addZone(zone,actionTurn2, nbcases, nbCRT2);
								}
							}
							if(positionAndZonePostflop){
								Position position=Position.get(res.getInt("POSITION"));
								int zone=res.getInt(COLUMN_STACK_SEGMENT);
								statisticsSummary.addZonePosition(zone, position, actionTurn1, nbcases, nbCRT1);
								statisticsSummary.addZonePosition(zone, position, investTurn?Statistic.INV_TURN:Statistic.NOT_INV_TURN, nbcases, nbCRT1);
								// called (turn)
								statisticsSummary.addZonePosition(zone, position, Statistic.CALL_TURN, calledTurn, 0);
								statisticsSummary.addTimesAgressionTurnZonePosition(zone, position, nbBetsRaiseTurn, nbCallsChecksFoldsTurn, context, 0);
								statisticsSummary.addTimesAgressionFactorTurnZonePosition(zone, position, nbBetsRaiseTurn, nbCallsTurn, context, 0);
								if(actionTurn2.isNotEmpty()){
									statisticsSummary.addZonePosition(zone, position,actionTurn2, nbcases, nbCRT2);
								}
							}
							// River counting sits inside the turn block, so it needs both a flop
							// action and a turn action.
							Statistic actionRiver1=Statistic.get(res.getInt("ACTION_RIVER_1"));
							if(actionRiver1.isNotEmpty()){
								// calledTurnRiver is derived from the turn actions and the first
								// river action, and is null when they do not fit. When it is set,
								// it counts all of the row's hands with 0 could-raise.
								Statistic actionRiver2=Statistic.get(res.getInt("ACTION_RIVER_2"));
								// called turn then river
								Statistic calledTurnRiver = StatisticUtils.getCalledTurnRiverCounter(actionTurn1, actionTurn2, actionRiver1);
								// INVOLVED / NOT-INVOLVED
								boolean investRiver=actionRiver1.isInvestType() || actionRiver2.isInvestType();
								investPostFlop|=investRiver;
								// add involved to global
								statisticsSummary.addTimesGlobal(investRiver?Statistic.INV_RIVER:Statistic.NOT_INV_RIVER, nbcases, nbCRR1);
								// called (river), calledTurnRiver (calledTurn + CallRiver)
								statisticsSummary.addTimesGlobal(Statistic.CALL_RIVER, calledRiver, 0);
								if(calledTurnRiver!=null)
									statisticsSummary.addTimesGlobal(calledTurnRiver, nbcases, 0);
								statisticsSummary.addTimesGlobal(actionRiver1, nbcases, nbCRR1);
								statisticsSummary.addTimesAgressionRiver(nbBetsRaiseRiver, nbCallsChecksFoldsRiver, context, 0);
								statisticsSummary.addTimesAgressionFactorRiver(nbBetsRaiseRiver, nbCallsRiver, context, 0);
								if(actionRiver2.isNotEmpty()){
									statisticsSummary.addTimesGlobal(actionRiver2, nbcases, nbCRR2);
								}
								if(positionPostflop){
									Position position=Position.get(res.getInt("POSITION"));
									statisticsSummary.addPosition(position,actionRiver1, nbcases, nbCRR1);
									statisticsSummary.addPosition(position, investRiver?Statistic.INV_RIVER:Statistic.NOT_INV_RIVER, nbcases, nbCRR1);
									// called (river)
									statisticsSummary.addPosition(position, Statistic.CALL_RIVER, calledRiver, 0);
									// calledTurnRiver
									if(calledTurnRiver!=null)
										statisticsSummary.addPosition(position, calledTurnRiver, nbcases,0);
									statisticsSummary.addTimesAgressionRiverPosition(position, nbBetsRaiseRiver, nbCallsChecksFoldsRiver, context, 0);
									statisticsSummary.addTimesAgressionFactorRiverPosition(position, nbBetsRaiseRiver, nbCallsRiver, context, 0);
									if(actionRiver2.isNotEmpty()){
										statisticsSummary.addPosition(position,actionRiver2, nbcases, nbCRR2);
									}
								}
								if(zonePostflop){
									int zone=res.getInt(COLUMN_STACK_SEGMENT);
									statisticsSummary.addZone(zone, actionRiver1, nbcases, nbCRR1);
									statisticsSummary.addZone(zone, investRiver?Statistic.INV_RIVER:Statistic.NOT_INV_RIVER, nbcases, nbCRR1);
									// called (river)
									statisticsSummary.addZone(zone, Statistic.CALL_RIVER, calledRiver, 0);
									if(calledTurnRiver!=null)
										statisticsSummary.addZone(zone, calledTurnRiver, nbcases, 0);
									statisticsSummary.addTimesAgressionRiverZone(zone, nbBetsRaiseRiver, nbCallsChecksFoldsRiver, context, 0);
									statisticsSummary.addTimesAgressionFactorRiverZone(zone, nbBetsRaiseRiver, nbCallsRiver, context, 0);
									if(actionRiver2.isNotEmpty()){
										statisticsSummary.addZone(zone, actionRiver2, nbcases, nbCRR2);
									}
								}
								if(positionAndZonePostflop){
									int zone=res.getInt(COLUMN_STACK_SEGMENT);
									Position position=Position.get(res.getInt("POSITION"));
									statisticsSummary.addZonePosition(zone, position, actionRiver1, nbcases, nbCRR1);
									statisticsSummary.addZonePosition(zone, position, investRiver?Statistic.INV_RIVER:Statistic.NOT_INV_RIVER, nbcases, nbCRR1);
									// called (river)
									statisticsSummary.addZonePosition(zone, position, Statistic.CALL_RIVER, calledRiver, 0);
									if(calledTurnRiver!=null)
										statisticsSummary.addZonePosition(zone, position, calledTurnRiver, nbcases, 0);
									statisticsSummary.addTimesAgressionRiverZonePosition(zone, position, nbBetsRaiseRiver, nbCallsChecksFoldsRiver, context, 0);
									statisticsSummary.addTimesAgressionFactorRiverZonePosition(zone, position, nbBetsRaiseRiver, nbCallsRiver, context, 0);
									if(actionRiver2.isNotEmpty()){
										statisticsSummary.addZonePosition(zone, position,actionRiver2, nbcases, nbCRR2);
									}
								}
							}
						}
						// Each row with a flop action is counted once as INV or NOT_INV. A row
						// with a non-invest flop but an invest turn counts as INV.
						statisticsSummary.addTimesGlobal(investPostFlop?Statistic.INV:Statistic.NOT_INV, nbcases,0);
						if(positionPostflop){
							Position position=Position.get(res.getInt("POSITION"));
							statisticsSummary.addPosition(position, investPostFlop?Statistic.INV:Statistic.NOT_INV, nbcases,0);
						}
						if(zonePostflop){
							int zone=res.getInt(COLUMN_STACK_SEGMENT);
							statisticsSummary.addZone(zone, investPostFlop?Statistic.INV:Statistic.NOT_INV, nbcases, 0);
						}
						if(positionAndZonePostflop){
							int zone=res.getInt(COLUMN_STACK_SEGMENT);
							Position position=Position.get(res.getInt("POSITION"));
							statisticsSummary.addZonePosition(zone, position, investPostFlop?Statistic.INV:Statistic.NOT_INV, nbcases,0);
						}
					}
				}
				// performance (winnings, showdowns)
				if(statisticsSummary.getDataConfiguration().hasPerformanceInfo()){
					// Groups by showdown, currency, stack segment and position, so each row adds
					// to exactly one zone and one position. Chip amounts are BB_WON times the
					// larger of big blind and ante: 2.5 big blinds won at blind 100 with ante 20
					// gives 250.
					select="select sql_no_cache "+
					"COUNT(HAND_ID), COUNT(DISTINCT(TOURNAMENT_ID)), "+
					"SUM(BB_WON), SUM(BB_WON_EV), SUM(BB_WON_HERO), "+
					"SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), "+
					"SHOWDOWN, CURRENCY, "+
					statisticsSummary.getDataConfiguration().getStackSegmentSql()+	" AS "+COLUMN_STACK_SEGMENT+", "+		
					ButtonPosition.sql("")+" AS POSITION ";

					String positionSql=ButtonPosition.sql("");
					if(needsGames){
						sql=select+" from tournaments_V2"+nameTableHands.substring(nameTableHands.lastIndexOf("_"))+" as tt, "+
								nameTableHands+" as hh "+where+" GROUP BY SHOWDOWN, CURRENCY, "+COLUMN_STACK_SEGMENT+", "+positionSql;
					}
					else{
						sql=select+" from "+nameTableHands+" "+where+" GROUP BY SHOWDOWN, CURRENCY, "+COLUMN_STACK_SEGMENT+", "+positionSql;
					}
					pstmt=conn.prepareStatement(sql);
					k=0;
					if(endDate>0)
						pstmt.setTimestamp(++k, new Timestamp(endDate));
					if(startDate>0)
						pstmt.setTimestamp(++k, new Timestamp(startDate));
					res=pstmt.executeQuery();
					float netChips;
					while(res.next()){
						// Chip amounts in another currency are converted into the game's currency
						// at the parameters service rate. Big-blind amounts are already in big
						// blinds and are not converted.
						Currency currency=Currency.get(res.getInt("CURRENCY"));
						netChips=res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
						float netEv=res.getFloat("SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
						float heroChips=res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
						if(currency!=game.getCurrency()){
							float conversion=SelnolinApplication.getParametersService().getConversion(currency, game.getCurrency());
							netChips*=conversion;
							netEv*=conversion;
							heroChips*=conversion;
						}
						int zone=res.getInt(COLUMN_STACK_SEGMENT);
						Position position=Position.get(res.getInt("POSITION"));
						float netBB=res.getFloat("SUM(BB_WON)");
						float evBB=res.getFloat("SUM(BB_WON_EV)");
						float heroBB=res.getFloat("SUM(BB_WON_HERO)");
						float sdChips=0, sdBB=0;
						int nbHandsSD=0;
						float wsdChips=0,wsdBB=0;
						// A row with SHOWDOWN above 0 puts its net amounts into the showdown
						// values and its hand count into nbHandsSD. Otherwise they go to the
						// non-showdown values and nbHandsSD stays 0, so every row adds to both
						// pairs, one of them with 0.
						if(res.getInt("SHOWDOWN")>0){
							sdChips=netChips;
							sdBB=netBB;
							nbHandsSD=res.getInt("COUNT(HAND_ID)");
						}
						else{
							wsdChips=netChips;
							wsdBB=netBB;
						}
						// Each value goes through addStatValue to the overall total, its position,
						// its zone and its zone-position key.
						addStatValue(statisticsSummary,Statistic.net,zone,position,netChips);
						addStatValue(statisticsSummary,Statistic.net_ev,zone,position,netEv);
						addStatValue(statisticsSummary,Statistic.evBB,zone,position,evBB);
						addStatValue(statisticsSummary,Statistic.netBB,zone,position,netBB);
						addStatValue(statisticsSummary,Statistic.net_wsd,zone,position,wsdChips);
						addStatValue(statisticsSummary,Statistic.net_sd,zone,position,sdChips);
						addStatValue(statisticsSummary,Statistic.wsdBB,zone,position,wsdBB);
						addStatValue(statisticsSummary,Statistic.sdBB,zone,position,sdBB);
						addStatValue(statisticsSummary,Statistic.heroBB,zone,position,heroBB);
						addStatValue(statisticsSummary,Statistic.heroChips,zone,position,heroChips);
						// nbhandsSD is added to the same four keys, written out by hand.
						statisticsSummary.addPosition(Position.NONE,Statistic.nbhandsSD, nbHandsSD,0);
						statisticsSummary.addPosition(position, Statistic.nbhandsSD, nbHandsSD, 0);
						statisticsSummary.addZone(zone, Statistic.nbhandsSD, nbHandsSD, 0);
						statisticsSummary.addZonePosition(zone, position, Statistic.nbhandsSD, nbHandsSD,0);
					}
					res.close();
					pstmt.close();

					// tournaments count, by zone & position
					if(statisticsSummary.getSessionType()==1){ // tournaments only
						// Per zone and position, counts distinct tournaments and sums EV chips,
						// each hand's amount rounded before summing.
						select="select sql_no_cache COUNT(DISTINCT(TOURNAMENT_ID)), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))), "+
								statisticsSummary.getDataConfiguration().getStackSegmentSql()+	" AS "+COLUMN_STACK_SEGMENT+", "+		
								positionSql+" AS POSITION";
						String fromAndWhere;
						if(needsGames){
							fromAndWhere=" from tournaments_V2"+nameTableHands.substring(nameTableHands.lastIndexOf("_"))+" as tt, "+
									nameTableHands+" as hh "+where;
						}
						else{
							fromAndWhere=" from "+nameTableHands+" "+where;
						}
						sql=select+fromAndWhere+
								" GROUP BY "+COLUMN_STACK_SEGMENT+", "+positionSql;

						// games count and ev chips by zone & position
						int nbGames=0;
						float evChips=0;
						pstmt=conn.prepareStatement(sql);
						k=0;
						if(endDate>0)
							pstmt.setTimestamp(++k, new Timestamp(endDate));
						if(startDate>0)
							pstmt.setTimestamp(++k, new Timestamp(startDate));
						res=pstmt.executeQuery();
						while(res.next()){
							int zone=res.getInt(COLUMN_STACK_SEGMENT);
							Position position=Position.get(res.getInt("POSITION"));
							nbGames=res.getInt(1);
							// Per-group game counts go to the position, zone and zone-position
							// keys but not to the total, because a tournament spread over several
							// groups would be counted once per group. A tournament with hands in
							// two stack zones gives 1 plus 1 here, but 1 in the separate distinct
							// count that fills the total.
							statisticsSummary.addPosition(position, Statistic.nbGames, nbGames,0);
							statisticsSummary.addZone(zone, Statistic.nbGames, nbGames,0);
							statisticsSummary.addZonePosition(zone, position, Statistic.nbGames, nbGames,0);							
							evChips=res.getFloat(2);
							// EV chips add up correctly across groups, so the total is summed from
							// the same rows.
							statisticsSummary.addPosition(Position.NONE, Statistic.ev_chips, evChips,0);
							statisticsSummary.addPosition(position, Statistic.ev_chips, evChips,0);
							statisticsSummary.addZone(zone, Statistic.ev_chips, evChips,0);
							statisticsSummary.addZonePosition(zone, position, Statistic.ev_chips, evChips,0);
						}
						res.close();
						pstmt.close();

						// update total games count (all hands without groupBy tournament)
						pstmt=conn.prepareStatement("select sql_no_cache COUNT(DISTINCT(TOURNAMENT_ID))"+fromAndWhere);
						k=0;
						if(endDate>0)
							pstmt.setTimestamp(++k, new Timestamp(endDate));
						if(startDate>0)
							pstmt.setTimestamp(++k, new Timestamp(startDate));
						res=pstmt.executeQuery();
						if(res.next()){
							statisticsSummary.addPosition(Position.NONE, Statistic.nbGames, res.getInt(1),0);
						}
						res.close();
						pstmt.close();

						// zones bit flags per tournament and position
						if(hasRestrictedEvChips(statisticsSummary) && statisticsSummary.getDataConfiguration().getStackBounds().length < 62){
							// Builds one zone bit mask per tournament and position: hands in
							// segments 0 and 2 give 1 | 4 = 5. It runs only when an ev_chips
							// statistic has position or stack restrictions, and only with fewer
							// than 62 stack bounds, so the shifted bit stays within the 64-bit
							// value read by getLong.
							pstmt=conn.prepareStatement("select sql_no_cache TOURNAMENT_ID, "+positionSql+" AS POSITION, BIT_OR(1 << "+statisticsSummary.getDataConfiguration().getStackSegmentSql()+")"+fromAndWhere+
									" GROUP BY TOURNAMENT_ID, "+positionSql);
							k=0;
							if(endDate>0)
								pstmt.setTimestamp(++k, new Timestamp(endDate));
							if(startDate>0)
								pstmt.setTimestamp(++k, new Timestamp(startDate));
							res=pstmt.executeQuery();
							while(res.next()){
								// The arguments are the tournament id, the position number and the
								// mask.
								statisticsSummary.addTournamentZones(res.getLong(1), res.getInt(2), res.getLong(3));
							}
						}
					}
				}
		} catch (Exception e) {
			// A failing query is logged, and the counters added by earlier queries remain in the
			// summary.
			SelnolinUtils.error(e.getMessage(),e);
		} finally {
			DbUtils.closeQuietly(conn,pstmt,res);
		}
		// one sub-summary per results key
		if(statisticsSummary.getResultsWhere()==null) {
			// Sub-summaries are built only from a top-level summary. Each starts from this call's
			// final start date and is filled by a recursive call. newResultSummary must give them
			// a non-null results where, otherwise they would recurse in turn.
			for(String resultsKey : statisticsSummary.getDataConfiguration().collectResultsKeys()) {
				StatisticSummary resultSummary = statisticsSummary.newResultSummary(resultsKey,startDate);
				setPlayerStatisticsSummary(resultSummary,game,hero);
				statisticsSummary.putResultSummary(resultsKey,resultSummary);
			}
		}
	}

	/**
	 * Adds one value under four keys: the overall total under Position.NONE, the position, the
	 * zone and the zone-position pair.
	 */
	private void addStatValue(StatisticSummary statisticsSummary, Statistic stat, int zone, Position position, float value) {
		statisticsSummary.addPosition(Position.NONE, stat, value,0);
		statisticsSummary.addPosition(position, stat, value, 0);
		statisticsSummary.addZone(zone, stat, value, 0);
		statisticsSummary.addZonePosition(zone, position, stat, value, 0);
	}
	

	/**
	 * Prepares the summary from the game and player, then fills it. It copies session type,
	 * variant and money, sets the current_variant and current_money filters, and finds hero status
	 * by comparing the player's pseudo with the last hand's hero. For the three global methods, a
	 * cached summary is reused, or computed and cached, when a hand limit applies, the summary's
	 * hand count has reached it and no hero-vs opponent is set. Every other case queries the
	 * database directly.
	 */
	public List<String> setPlayerStatistics(StatisticSummary statisticsSummary,PokerGame game,PokerPlayer player) {
		List<String> keysWhenGlobalCompiling=new ArrayList<>();
		// fill the summary
		statisticsSummary.setSessionType(game.getSessionType());
		statisticsSummary.setGameVariant(game.getGameVariant());
		statisticsSummary.setMoney(game.getMoney());
		statisticsSummary.getFilterNode().setFilter("current_variant", game.getGameVariant().getId());
		statisticsSummary.getFilterNode().setFilter("current_money", game.getMoney().getId());
		statisticsSummary.setPlayerId(player.getId());
		boolean hero=game.getLastHand().getHero().getPseudo().equals(player.getPseudo());
		StatisticMethod method;
		// method is the hero method or the opponents method, according to hero.
		method=hero?statisticsSummary.getMethodHero():statisticsSummary.getMethodOpponents();
		Properties filters=statisticsSummary.getFilterNode().getFilters();
		// Unlike setPlayerStatisticsSummary, a missing side-specific period always removes the
		// generic period here. A missing side-specific start date leaves any generic start_date in
		// place.
		if(hero){
			if(filters.containsKey("period_hero"))
				statisticsSummary.getFilterNode().setFilter("period", Long.parseLong(filters.getProperty("period_hero")));
			else
				filters.remove("period");
			if(filters.containsKey("start_date_hero"))
				statisticsSummary.getFilterNode().setFilter("start_date", Long.parseLong(filters.getProperty("start_date_hero")));
		}
		else{
			if(filters.containsKey("period_opponents"))
				statisticsSummary.getFilterNode().setFilter("period", Long.parseLong(filters.getProperty("period_opponents")));
			else
				filters.remove("period");
			if(filters.containsKey("start_date_opponents"))
				statisticsSummary.getFilterNode().setFilter("start_date", Long.parseLong(filters.getProperty("start_date_opponents")));
		}
		int nbHandsMax=statisticsSummary.getNbHandsMax();
		// A hero with the GLOBAL_OR_VS_MOST_HANDS method gets the opponent with the most hands in
		// this game as vs-player. Every other case gets -1, which getWherePlayerId treats as no
		// vs-player.
		statisticsSummary.setHeroVsPlayerId(hero && (method==StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VS_MOST_HANDS)?HeroVsOpponent.getMostHandsOpponent(game):-1);
		if(player!=null){

			if(method==StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL || 
					method==StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VSHERO ||
					method==StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VS_MOST_HANDS){
				// For GLOBAL_OR_VSHERO at a two-seat table, the session_name filter is set to the
				// other player's pseudo in brackets, such as "[name]".
				if(method==StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VSHERO && game.getNbSeats()==2){
					for(PokerPlayer otherPlayer:game.getLastHand().getPlayers()){
						if(!otherPlayer.equals(game.getLastHand().getHero()))
							statisticsSummary.getFilterNode().getFilters().setProperty("session_name", "["+otherPlayer.getPseudo()+"]");
					}
				}
				// The cache is consulted only under a hand limit, and never for a vs-player
				// summary, because the cache key has no opponent part.
				if(nbHandsMax>0 && statisticsSummary.getNbHands()>=nbHandsMax && statisticsSummary.getHeroVsPlayerId()<0){
					// The stack bounds and results keys enter the key as text, so summaries built
					// for different configurations get different entries.
					float[] stackBounds=statisticsSummary.getDataConfiguration().collectStackBounds();
					String resultsKeys=statisticsSummary.getDataConfiguration().collectResultsKeys().toString();
					StatisticSummary summaryEverDone=getProfilGlobal(statisticsSummary.getDataConfiguration().getHelper().getId(),player.getId(),game.getSessionType(),game.getGameVariant(),stackBounds,resultsKeys);
					if(summaryEverDone!=null){
						// On a hit, the profiles are taken from the cached summary and no query
						// runs.
						statisticsSummary.setStatisticProfiles(summaryEverDone);
					}
					else{
						setPlayerStatisticsSummary(statisticsSummary,game,hero);
						// The cache stores this very summary object under the key.
						setProfilGlobal(statisticsSummary.getDataConfiguration().getHelper().getId(),player.getId(),game.getSessionType(),game.getGameVariant(),stackBounds,resultsKeys,statisticsSummary);
					}
				}
				else{
					setPlayerStatisticsSummary(statisticsSummary,game,hero);
				}
			}
			else{
				// Other methods, such as the session-hands and current-table ones, always query.
				setPlayerStatisticsSummary(statisticsSummary,game,hero);
			}
		}
		return keysWhenGlobalCompiling;
	}

	/**
	 * Sets up a summary like setPlayerStatistics but without the cache or hero-vs logic, then
	 * fills it. A player id of -1 only resets the profiles. An id of 0 fills it for every id in
	 * getAllMyPseudosUsed, since getWherePlayerId builds the player clause from that list.
	 */
	public void initPlayerStatisticsGlobal(StatisticSummary statisticsSummary, PokerGame game,int playerId, boolean hero) {
		// fill the summary
		statisticsSummary.setSessionType(game.getSessionType());
		statisticsSummary.setGameVariant(game.getGameVariant());
		statisticsSummary.setMoney(game.getMoney());
		statisticsSummary.getFilterNode().setFilter("current_variant", game.getGameVariant().getId());
		statisticsSummary.getFilterNode().setFilter("current_money", game.getMoney().getId());
		statisticsSummary.setPlayerId(playerId);
		if(playerId!=-1){
			setPlayerStatisticsSummary(statisticsSummary,game,hero);
		}
		else{
			statisticsSummary.resetStatisticProfiles();
		}
	}

	/**
	 * Returns the cached summary for the key, or null. The key joins its parts with underscores:
	 * helper 3, player 42, session type 1, variant string V, bounds {10, 25} and no results keys
	 * give "3_42_1_V_[10.0, 25.0]_[]".
	 */
	private StatisticSummary getProfilGlobal(int helperId, int playerId, int sessionType, GameVariant variant,float[] stackBounds,String resultsKeys) {
		String key=helperId+"_"+playerId+"_"+sessionType+"_"+variant+"_"+Arrays.toString(stackBounds)+"_"+resultsKeys;
		if(globalSummaries.containsKey(key)){
			return globalSummaries.get(key);
		}
		return null;
	}

	/**
	 * Stores the summary under the same key format as getProfilGlobal, replacing any earlier
	 * entry, so both methods must build the key identically.
	 */
	private void setProfilGlobal(int helperId, int playerId, int sessionType, GameVariant variant,float[] stackBounds,String resultsKeys,StatisticSummary summary) {
		String key=helperId+"_"+playerId+"_"+sessionType+"_"+variant+"_"+Arrays.toString(stackBounds)+"_"+resultsKeys;
		globalSummaries.put(key, summary);
	}

	/**
	 * True when any statistic configuration in any data tab shows ev_chips with excluded positions
	 * or a stack range. It is false for a summary without a data configuration, and only a true
	 * result runs the per-tournament zone mask query.
	 */
	private boolean hasRestrictedEvChips(StatisticSummary statisticsSummary) {
		if(statisticsSummary.getDataConfiguration()==null)
			return false;
		for(DataTabConfiguration tab:statisticsSummary.getDataConfiguration().getDataTabConfigurations()){
			for(TableContent element:tab.getTabElements()){
				if(element instanceof StatisticConfiguration){
					StatisticConfiguration config=(StatisticConfiguration) element;
					if(config.getStatistic()==Statistic.ev_chips && ( !config.getExcludedPositions().isEmpty() || config.hasStackRange()))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds the shared WHERE text by appending fragments that each end in " AND ", then drops the
	 * last "AND " before returning it. Filter values go through numericList, which throws
	 * NumberFormatException on any non-numeric token, so a bad filter value stops the fill before
	 * any query runs.
	 */
	private String getWherePlayerId(StatisticSummary statisticsSummary,PokerGame game,boolean hero,long startDate,long endDate){
		FilterNode node=statisticsSummary.getFilterNode();
		int playerId=statisticsSummary.getPlayerId();
		StringBuffer where=new StringBuffer();
		// Whatever player clause is chosen, " PLAYER_ID>0 " always follows it. The opponent view
		// in setPlayerStatisticsSummary searches for that exact text to cut the player clause out.
		if(playerId!=0){
			// A player with aliases is matched through the alias ids returned by the player
			// service, as in " WHERE PLAYER_ID IN (42,57) AND "; a player without aliases is
			// matched by his own id.
			List<Integer> aliasIds=SelnolinApplication.getPlayerService().getAliases(playerId);
			if(aliasIds.isEmpty()){
				where.append(" WHERE PLAYER_ID=").append(playerId).append(" AND ");
			}
			else{
				where.append(" WHERE PLAYER_ID IN ("+Joiner.on(',').join(aliasIds)+") AND ");
			}
		}
		else {
			// Player id 0 selects every id from getAllMyPseudosUsed, and applies no player
			// restriction when that list is empty.
			String playerStr=Joiner.on(',').join(SelnolinApplication.getParametersService().getAllMyPseudosUsed());
			if(!playerStr.isEmpty()){
				where.append(" WHERE PLAYER_ID IN ("+playerStr+") AND ");
			}
			else {
				where.append(" WHERE ");
			}
		}
		where.append(" PLAYER_ID>0 AND ");
		// For a hero with GLOBAL_OR_VS_MOST_HANDS and no vs-player yet, the most-hands opponent is
		// looked up here too and written to the summary.
		if(hero && game!=null){
			if(statisticsSummary.getMethodHero()==StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VS_MOST_HANDS && statisticsSummary.getHeroVsPlayerId()<=0){
				statisticsSummary.setHeroVsPlayerId(HeroVsOpponent.getMostHandsOpponent(game));
			}
		}
		// The hero-vs and results fragments are inserted as given, so, like every other fragment,
		// they must end with their own " AND ".
		if(statisticsSummary.getHeroVsPlayerId()>0){
			where.append(HeroVsOpponent.getSqlHands(statisticsSummary.getSessionType(),statisticsSummary.getHeroVsPlayerId(),"HAND_ID"));
		}
		if(statisticsSummary.getResultsWhere()!=null){
			where.append(statisticsSummary.getResultsWhere());
		}
		Properties filters=node.getFilters();
		// For the current session, hands are tied to the tournaments table. They are restricted to
		// the game's tid when it has no game session id, and otherwise to that session id through
		// HUD_T.
		if(node.isCurrentSession()){
			if(game.getGameSessionId()==0){
				where.append("TOURNAMENT_ID=ID_T AND PLAYER_ID_T=PLAYER_ID AND ID_T=").append(game.getTid()).append(" AND ");
			}
			else{
				where.append("TOURNAMENT_ID=ID_T AND PLAYER_ID_T=PLAYER_ID AND HUD_T=").append(game.getGameSessionId()).append(" AND ");
			}
		}
		// The end date is always written before the start date, and callers bind the parameters in
		// this order.
		if(endDate>0)
			where.append("START_DATE < ? AND ");
		if(startDate>0)
			where.append("START_DATE > ? AND ");
		// statistics method of hero or opponents
		StatisticMethod method;
		method=hero?statisticsSummary.getMethodHero():statisticsSummary.getMethodOpponents();
		// table_id is compared with "=", so it needs exactly one number.
		if(filters.containsKey("table_id")){
			where.append("TABLE_ID =").append(numericList(filters.getProperty("table_id"))).append(" AND ");
		}
		// The session-hands and current-table methods both restrict to the game's id, and
		// current-table also restricts to the last hand's table.
		if(method==StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS){
			where.append("TOURNAMENT_ID =").append(game.getId()).append(" AND ");
		}
		else if(method==StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE){
			where.append("TOURNAMENT_ID =").append(game.getId()).append(" AND ");
			where.append("TABLE_ID =").append(game.getLastHand().getTable()).append(" AND ");
		}
		String variants=null;
		if(filters.containsKey("current_variant")){
			variants=numericList(filters.getProperty("current_variant"));
			where.append("VARIANT IN (").append(variants).append(") AND ");
		}
		// Real limit bounds are compared in hundredths: 0.25 becomes 25 and is matched against
		// round(BIGBLIND_T*100).
		if(filters.containsKey("real_limit_min")){
			where.append("round(BIGBLIND_T*100) >="+Math.round(node.getFilterFloat("real_limit_min", 0.0f)*100)+" AND ");
		}
		if(filters.containsKey("real_limit_max")){
			where.append("round(BIGBLIND_T*100) <="+Math.round(node.getFilterFloat("real_limit_max", 0.0f)*100)+" AND ");
		}
		if(filters.containsKey("blinds_min")){
			where.append("BIGBLIND >="+numericList(filters.getProperty("blinds_min"))+" AND ");
		}
		if(filters.containsKey("blinds_max")){
			where.append("BIGBLIND <="+numericList(filters.getProperty("blinds_max"))+" AND ");
		}
		// List filters such as nbseats, positions and categories become IN lists, while single
		// bounds become comparisons; all of them pass through numericList first.
		if(filters.containsKey("nbseats")){
			String nbSeats=numericList(filters.getProperty("nbseats"));
			where.append("NBSEATS IN (").append(nbSeats).append(") AND ");
		}
		if(filters.containsKey("nbplayers_min")){
			where.append("NBPLAYERS >=").append(numericList(filters.getProperty("nbplayers_min"))).append(" AND ");
		}
		if(filters.containsKey("nbplayers_max")){
			where.append("NBPLAYERS <=").append(numericList(filters.getProperty("nbplayers_max"))).append(" AND ");
		}
		if(filters.containsKey("positions")){
			where.append(ButtonPosition.sql("")).append(" IN (").append(numericList(filters.getProperty("positions"))).append(") AND ");
		}
		if(filters.containsKey("stacks_min")){
			where.append("ZONE >=").append(numericList(filters.getProperty("stacks_min"))).append(" AND ");
		}
		if(filters.containsKey("stacks_max")){
			where.append("ZONE <=").append(numericList(filters.getProperty("stacks_max"))).append(" AND ");
		}
		if(filters.containsKey("stacks_bb_min")){
			where.append("BB_START >=").append(numericList(filters.getProperty("stacks_bb_min"))).append(" AND ");
		}
		if(filters.containsKey("stacks_bb_max")){
			where.append("BB_START<=").append(numericList(filters.getProperty("stacks_bb_max"))).append(" AND ");
		}
		if(filters.containsKey("stacks_money_min")){
			where.append("BB_START*BIGBLIND >=").append(numericList(filters.getProperty("stacks_money_min"))).append(" AND ");
		}
		if(filters.containsKey("stacks_money_max")){
			where.append("BB_START*BIGBLIND <=").append(numericList(filters.getProperty("stacks_money_max"))).append(" AND ");
		}
		if(filters.containsKey("pot_min")){
			where.append("POT_SIZE/BIGBLIND>=").append(numericList(filters.getProperty("pot_min"))).append(" AND ");
		}
		if(filters.containsKey("pot_max")){
			where.append("POT_SIZE/BIGBLIND<=").append(numericList(filters.getProperty("pot_max"))).append(" AND ");
		}
		if(filters.containsKey("pot_money_min")){
			where.append("POT_SIZE>=").append(numericList(filters.getProperty("pot_money_min"))).append(" AND ");
		}
		if(filters.containsKey("pot_money_max")){
			where.append("POT_SIZE<=").append(numericList(filters.getProperty("pot_money_max"))).append(" AND ");
		}
		// Known hands take priority when both vilain hand keys are present.
		if(filters.containsKey("vilain_hands_known")){
			where.append("VILAIN_HOLECARDS_VALUE<>0 AND ");
		}
		else if(filters.containsKey("vilain_hands_unknown")){
			where.append("VILAIN_HOLECARDS_VALUE=0 AND ");
		}
		// A node category above -2 selects one exact manual category. Otherwise a
		// vilain_categories list, if present, becomes an IN list.
		if(node.getCategory("vilain_categories")>-2){
			where.append("CATEGORY_MANUAL=").append(node.getCategory("vilain_categories")).append(" AND ");
		}
		else if(filters.containsKey("vilain_categories")){
			String categories=numericList(filters.getProperty("vilain_categories"));
			where.append("CATEGORY_MANUAL IN ( ").append(categories).append(") AND ");
		}
		// specialty flags
		String hudSpecialtiesIds=FilterRepository.getHudSpecialties(filters,statisticsSummary.getSessionType(),method);
		boolean hudSpecialties=hudSpecialtiesIds!=null;
		if(hudSpecialties){
			where.append("SPECIAL_TYPE IN (").append(hudSpecialtiesIds).append(") AND ");
		}
		boolean needsGames=FilterRepository.getFilterRepository().needsGames(node,0,"");
		if(needsGames){
			FilterRepository.getFilterRepository().setWhereGames(node, where);
		}
		if(needsGames || hudSpecialties){
			where.append(" TOURNAMENT_ID=ID_T AND PLAYER_ID_T=PLAYER_ID AND ");
		}
		// Money comes from the current_money filter that setPlayerStatistics sets, falling back to
		// the global money. Play money and FPP select one exact currency; any other money accepts
		// currencies from EURO up and adds the limit filters.
		Money money;
		if(filters.containsKey("current_money")){
			money=Money.get(Integer.parseInt(filters.getProperty("current_money")));
		}
		else{
			money=SelnolinApplication.getParametersService().getGlobalMoney();
		}
		if(money==Money.PLAYMONEY)
			where.append("CURRENCY=").append(Currency.PLAYMONEY).append(" AND ");
		else if(money==Money.FPP)
			where.append("CURRENCY=").append(Currency.FPP).append(" AND ");
		else{
			where.append("CURRENCY>=").append(Currency.EURO).append(" AND ");
			// Equal limit bounds give an exact match, so limit_min=4 with limit_max=4 gives
			// "LIMIT_DETAILS =4". Otherwise the minimum is exclusive, so bounds 3 and 5 select
			// limits 4 and 5.
			if(filters.containsKey("limit_min") && filters.containsKey("limit_max")){
				if(filters.getProperty("limit_min").equals(filters.getProperty("limit_max"))){
					where.append("LIMIT_DETAILS =").append(numericList(filters.getProperty("limit_min"))).append(" AND ");
				}
				else{
					where.append("LIMIT_DETAILS >").append(numericList(filters.getProperty("limit_min"))).append(" AND ");
					where.append("LIMIT_DETAILS <=").append(numericList(filters.getProperty("limit_max"))).append(" AND ");
				}
			}
			else{
				if(filters.containsKey("limit_min"))
					where.append("LIMIT_DETAILS >").append(numericList(filters.getProperty("limit_min"))).append(" AND ");
				if(filters.containsKey("limit_max"))
					where.append("LIMIT_DETAILS <=").append(numericList(filters.getProperty("limit_max"))).append(" AND ");
			}
		}
		// Player categories follow the same rule as the vilain categories above: a single node
		// category first, otherwise the IN list.
		if(node.getCategory("player_categories")>-2){
			where.append("CATEGORY=").append(node.getCategory("player_categories")).append(" AND ");
		}
		else if(filters.containsKey("player_categories")){
			String categories=numericList(filters.getProperty("player_categories"));
			where.append("CATEGORY IN ( ").append(categories).append(") AND ");
		}
		// A bare " WHERE " becomes empty, and a trailing " AND " loses its last four characters,
		// so " WHERE  PLAYER_ID>0 AND " ends as " WHERE  PLAYER_ID>0 " with the space kept.
		if(where.toString().equals(" WHERE "))
			where=new StringBuffer("");
		else if(where.toString().endsWith(" AND "))
			where=new StringBuffer(where.substring(0, where.length()-4));
		return where.toString();
	}

	/**
	 * Validates and normalises a comma-separated list of numbers. Each token is trimmed, parsed as
	 * a BigDecimal to check it, then rejoined, so " 2, 3 ,4" becomes "2,3,4". Input such as "2;3",
	 * or an empty value, throws NumberFormatException.
	 */
	private static String numericList(String value){
		StringBuilder list=new StringBuilder();
		for(String token : value.split(",")){
			String number=token.trim();
			// The parsed value is discarded; the constructor call only serves as the numeric
			// check.
			new BigDecimal(number);
			if(list.length()>0)
				list.append(',');
			list.append(number);
		}
		return list.toString();
	}

}
