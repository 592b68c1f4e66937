package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.dbutils.DbUtils;

/**
 * Startup routines that check whether a database migration has already
 * been recorded and, if not, apply it to the tournament and alias tables.
 */
public class DataUpdater
	implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables,
	FilterVariables, ResultsVariables{

	/**
	 * Runs only while the "sessions_files_v2.0.2" update is unrecorded. It creates the file_paths
	 * table and its unique index, asks the GUI service to retrieve file paths, and then blocks
	 * until the game service stops loading. The splash skips all ignored entries for the whole
	 * run, and the game service is told to collect only file paths.
	 */
	private void checkSessionsToRetrieve() {
		if( !SelnolinApplication.getParametersService().updateExists("sessions_files_v2.0.2") ){
			
			SelnolinWindow.getWindow().splash.setSkipAllIgnored(true);
			SelnolinApplication.getGameService().setJustFilePaths(true);
			Connection conn = null;
			Statement st = null;
			try {
				conn = getConnection("sessions_files_v2.0.2");
				st = conn.createStatement();
				
				try{
					st.execute("CREATE TABLE `file_paths` (ID bigint AUTO_INCREMENT NOT NULL, SITE_ID_T int, TID bigint NOT NULL, SESSION_TYPE tinyint(1) NOT NULL, FILEPATH varchar(256) NOT NULL, PRIMARY KEY (ID)) ENGINE = MyISAM");
				}
				catch(Exception e){
					// An existing table is only logged, so a repeated run still reaches the index
					// and the retrieval.
					if( e.getMessage().contains("already exists" ) )
						SelnolinUtils.error("table file_paths already exists");
					else
						SelnolinUtils.error(e.getMessage(), e);
				}
				
				try{
					st.execute("CREATE UNIQUE INDEX `file_paths_index` ON `file_paths` (TID, SESSION_TYPE, FILEPATH, SITE_ID_T);");
				}
				catch(Exception e){
					// A duplicate index is likewise only logged, so the retrieval below still
					// runs.
					if( e.getMessage().startsWith("Duplicate") )
						SelnolinUtils.error("index file_paths_index already exists");
					else
						SelnolinUtils.error(e.getMessage(), e);
				}
				// This runs even when either statement above failed, as long as a connection was
				// obtained.
				SelnolinApplication.getGuiService().retrieveFilePaths();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally{
				// Each close has its own try, so a null handle (for example when getConnection
				// threw) or a failing close does not skip the next close.
				try { st.close(); } catch (Exception e) { }
				try { conn.close(); } catch (Exception e) { }
			}			
			
			// wait until the file paths have been loaded
			while( SelnolinApplication.getGameService().isLoading() ){
				// Polls once a second. An interrupt is swallowed and polling goes on.
				try{ Thread.sleep(1000); }catch(Exception e){ }
			}
			// Reset only after loading has finished, so the whole retrieval sees the skip flag
			// set.
			SelnolinWindow.getWindow().splash.setSkipAllIgnored(false);
		}
		
		
	}
	/**
	 * Sets STRUCTURE to SUPERTURBO for PartyGaming tournaments whose NAME contains "Hyper Turbo",
	 * in both the h1 and o1 tables, then records "v2_220_hyperturbo" so later starts skip it.
	 */
	private void checkPartyGamingHyperTurdoV2_220() {
		if( !SelnolinApplication.getParametersService().updateExists("v2_220_hyperturbo") ){
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
				conn = getConnection("checkPartGamingHyperTurdoV2_220");
				
				
				// The % on both sides matches the text anywhere in NAME.
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET STRUCTURE=? WHERE NAME LIKE ? AND SITE_ID_T=?");
				pstmtUpdate.setInt(1, GameStructure.SUPERTURBO.getId());
				pstmtUpdate.setString(2, "%Hyper Turbo%");
				pstmtUpdate.setInt(3, RoomVariables.RoomType.PARTYGAMING.getId());
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET STRUCTURE=? WHERE NAME LIKE ? AND SITE_ID_T=?");
				pstmtUpdate.setInt(1, GameStructure.SUPERTURBO.getId());
				pstmtUpdate.setString(2, "%Hyper Turbo%");
				pstmtUpdate.setInt(3, RoomVariables.RoomType.PARTYGAMING.getId());
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();
				// Reached only if both updates succeed; otherwise the migration runs again on the
				// next start. Rerunning sets the same value, so rows already changed in the first
				// table are unaffected.
				SelnolinApplication.getParametersService().addUpdate("v2_220_hyperturbo", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally{
				// The statement may already be closed above; JDBC defines a second close as having
				// no effect.
				try { pstmtUpdate.close(); } catch (Exception e) { }
				try { conn.close(); } catch (Exception e) { }
			}
			
		}
	}
	/**
	 * Same as the PartyGaming migration, but for Winamax names containing "Deglingos", recorded as
	 * "v2_208_wina_hyperturbo".
	 */
	private void checkWinamaxDeglingosHyperTurboV2_208() {
		if( !SelnolinApplication.getParametersService().updateExists("v2_208_wina_hyperturbo") ){
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
				conn = getConnection("checkWinamaxDeglingosHyperTurboV2_208");
				
				
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET STRUCTURE=? WHERE NAME LIKE ? AND SITE_ID_T=?");
				pstmtUpdate.setInt(1, GameStructure.SUPERTURBO.getId());
				pstmtUpdate.setString(2, "%Deglingos%");
				pstmtUpdate.setInt(3, RoomVariables.RoomType.WINAMAX.getId());
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET STRUCTURE=? WHERE NAME LIKE ? AND SITE_ID_T=?");
				pstmtUpdate.setInt(1, GameStructure.SUPERTURBO.getId());
				pstmtUpdate.setString(2, "%Deglingos%");
				pstmtUpdate.setInt(3, RoomVariables.RoomType.WINAMAX.getId());
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();
				SelnolinApplication.getParametersService().addUpdate("v2_208_wina_hyperturbo", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally{
				try { pstmtUpdate.close(); } catch (Exception e) { }
				try { conn.close(); } catch (Exception e) { }
			}
			
		}
	}
	
	/**
	 * In both tables, rows whose STRUCTURE is -3 get DEEP's id; recorded as
	 * "v2_202_wina_deepstack".
	 */
	private void checkWinamaxReentryAndDeepstackV2_202() {
		if( !SelnolinApplication.getParametersService().updateExists("v2_202_wina_deepstack") ){
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
				conn = getConnection("checkWinamaxDeglingosHyperTurboV2_208");
				
				
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET STRUCTURE=? WHERE STRUCTURE=-3");
				pstmtUpdate.setInt(1, GameStructure.DEEP.getId());
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET STRUCTURE=? WHERE STRUCTURE=-3");
				pstmtUpdate.setInt(1, GameStructure.DEEP.getId());
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();
				SelnolinApplication.getParametersService().addUpdate("v2_202_wina_deepstack", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally{
				try { pstmtUpdate.close(); } catch (Exception e) { }
				try { conn.close(); } catch (Exception e) { }
			}
			
		}
	}
	
	/**
	 * Recomputes FINISH_GROUP from FINISH for every row of the h1 table, then the o1 table, using
	 * one batch per table.
	 */
	private void updateFinishGroups(){
		if( !SelnolinApplication.getParametersService().updateExists("v2_151_finishgroups") ){
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-151]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			SelnolinUtils.info("updating finish groups");
			Connection conn = null;
			PreparedStatement pstmt = null;
			PreparedStatement pstmtUpdate = null;
			ResultSet res = null; 
			try {
				
				conn = getConnection("updateFinishGroups");
				pstmt = conn.prepareStatement("SELECT UNIQUE_ID, FINISH FROM tournaments_v2_h1");
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET FINISH_GROUP=? WHERE UNIQUE_ID=?");
				
				res = pstmt.executeQuery();
				// The batch holds one entry per row and is sent only after the scan. An empty
				// table gives an empty batch.
				while( res.next() ){
					long uid = res.getLong(1);
					// getInt returns 0 for a NULL FINISH, so such rows get the group for 0.
					int finish = res.getInt(2);
					int finishGroup = SelnolinUtils.getFinishGroup(finish);
					pstmtUpdate.setInt(1, finishGroup);
					pstmtUpdate.setLong(2, uid);
					pstmtUpdate.addBatch();
				}
				pstmtUpdate.executeBatch();
				res.close();
				pstmt.close();
				pstmtUpdate.close();
				
				
				pstmt = conn.prepareStatement("SELECT UNIQUE_ID, FINISH FROM tournaments_v2_o1");
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET FINISH_GROUP=? WHERE UNIQUE_ID=?");
				
				res = pstmt.executeQuery();
				while( res.next() ){
					long uid = res.getLong(1);
					int finish = res.getInt(2);
					int finishGroup = SelnolinUtils.getFinishGroup(finish);
					pstmtUpdate.setInt(1, finishGroup);
					pstmtUpdate.setLong(2, uid);
					pstmtUpdate.addBatch();
				}
				pstmtUpdate.executeBatch();
				res.close();
				pstmt.close();
				pstmtUpdate.close();
				// Recorded only after both tables were rewritten; a failure in either table leaves
				// it unrecorded.
				SelnolinApplication.getParametersService().addUpdate("v2_151_finishgroups", true);
				
				
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally{
				// On the error path any of these handles may be null or still open.
				try { res.close(); } catch (Exception e) { }
				try { pstmtUpdate.close(); } catch (Exception e) { }
				try { pstmt.close(); } catch (Exception e) { }
				try { conn.close(); } catch (Exception e) { }
			}
			
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
		}
	}
	
	
	/**
	 * For each table, adds FINISH_CATEGORY (default 0) and its index, then fills the column from
	 * FINISH and PLAYERS through getFinishCategory.
	 */
	private void updateFinishCategories(){
		if( !SelnolinApplication.getParametersService().updateExists("v2_1197_finishcategories") ){
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-1197]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			SelnolinUtils.info("updating finish categories");
			Connection conn = null;
			PreparedStatement pstmt = null;
			PreparedStatement pstmtUpdate = null;
			ResultSet res = null; 
			try {
				
				conn = getConnection("updateFinishGroups");
				
				// H1
				try {
					// Errors are printed and ignored, so a rerun where the column already exists
					// still reaches the fill step.
					pstmtUpdate = conn.prepareStatement("ALTER TABLE tournaments_v2_h1 ADD FINISH_CATEGORY tinyint(1) unsigned DEFAULT 0");
					pstmtUpdate.executeUpdate();					
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					DbUtils.closeQuietly(pstmtUpdate);					
				}
				
				try {
					// A failure here, such as an existing index, is likewise printed and ignored.
					pstmtUpdate = conn.prepareStatement("CREATE INDEX finish_category_index ON tournaments_v2_h1  (FINISH_CATEGORY)");
					pstmtUpdate.execute();
					pstmtUpdate.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					DbUtils.closeQuietly(pstmtUpdate);					
				}
				
				pstmt = conn.prepareStatement("SELECT UNIQUE_ID, FINISH, PLAYERS FROM tournaments_v2_h1");
				// This UPDATE relies on the column added above.
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET FINISH_CATEGORY=? WHERE UNIQUE_ID=?");
				
				res = pstmt.executeQuery();
				while( res.next() ){
					long uid = res.getLong(1);
					int finish = res.getInt(2);
					// NULL FINISH or PLAYERS values are read as 0.
					int players = res.getInt(3);
					int finishCategory = SelnolinUtils.getFinishCategory(finish, players);
					pstmtUpdate.setInt(1, finishCategory);
					pstmtUpdate.setLong(2, uid);
					pstmtUpdate.addBatch();
				}
				pstmtUpdate.executeBatch();
				res.close();
				pstmt.close();
				pstmtUpdate.close();
				
				// O1
				try {
					pstmtUpdate = conn.prepareStatement("ALTER TABLE tournaments_v2_o1 ADD FINISH_CATEGORY tinyint(1) unsigned DEFAULT 0");
					pstmtUpdate.executeUpdate();					
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					DbUtils.closeQuietly(pstmtUpdate);					
				}
				
				try {
					pstmtUpdate = conn.prepareStatement("CREATE INDEX finish_category_index ON tournaments_v2_o1  (FINISH_CATEGORY)");
					pstmtUpdate.execute();
					pstmtUpdate.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					DbUtils.closeQuietly(pstmtUpdate);					
				}
				
				pstmt = conn.prepareStatement("SELECT UNIQUE_ID, FINISH, PLAYERS FROM tournaments_v2_o1");
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET FINISH_CATEGORY=? WHERE UNIQUE_ID=?");
				
				res = pstmt.executeQuery();
				while( res.next() ){
					long uid = res.getLong(1);
					int finish = res.getInt(2);
					int players = res.getInt(3);
					int finishCategory = SelnolinUtils.getFinishCategory(finish, players);
					pstmtUpdate.setInt(1, finishCategory);
					pstmtUpdate.setLong(2, uid);
					pstmtUpdate.addBatch();
				}
				pstmtUpdate.executeBatch();
				res.close();
				pstmt.close();
				pstmtUpdate.close();
				// Recorded only after both tables are filled.
				SelnolinApplication.getParametersService().addUpdate("v2_1197_finishcategories", true);
				
				
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally{
				// DbUtils.closeQuietly skips null arguments and swallows close errors.
				DbUtils.closeQuietly(conn, pstmt, res);
			}
			
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		}
	}
	
	/**
	 * Creates the aliases table (PSEUDO unique) and the aliases_ids table. Any failure, including
	 * a table that already exists, is silently ignored.
	 */
	private void createAliases(){
		if( !SelnolinApplication.getParametersService().updateExists("v2_920_aliases") ){
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" - Aliases");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinUtils.info("creating aliases");
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			
			try {
				
				conn = getConnection("createAliases");
				
				try {
					pstmt = conn.prepareStatement(
							"CREATE TABLE `aliases` (\r\n" + 
									"  `ID` int(11) NOT NULL AUTO_INCREMENT,\r\n" + 
									"  `CREATED_AT` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\r\n" + 
									"  `HERO` tinyint(1) NOT NULL DEFAULT '1',\r\n" + 
									"  `PSEUDO` varchar(100) NOT NULL,\r\n" + 
									"  PRIMARY KEY (`ID`),\r\n" + 
									"  UNIQUE KEY `aliases_unique` (`PSEUDO`)\r\n" + 
									") ENGINE=MyISAM AUTO_INCREMENT=0 DEFAULT CHARSET=utf8");
					pstmt.executeUpdate();				
				} catch (Exception e) {					
				} finally{
					// closeQuietly also covers the case where prepareStatement threw and pstmt is
					// still null.
					DbUtils.closeQuietly(pstmt);					
				}
				
				try {
					pstmt = conn.prepareStatement(
							"CREATE TABLE `aliases_ids` (\r\n" + 
									"  `ID` int(11) NOT NULL AUTO_INCREMENT,\r\n" + 
									"  `PLAYER_ID` int(11) NOT NULL,\r\n" + 
									"  `ALIAS_ID` int(11) NOT NULL,\r\n" + 
									"  PRIMARY KEY (`ID`)\r\n" + 
									") ENGINE=MyISAM AUTO_INCREMENT=0 DEFAULT CHARSET=utf8");
					pstmt.execute();
					pstmt.close();					
				} catch (Exception e) {					
				} finally{
					DbUtils.closeQuietly(pstmt);					
				}
				
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally{
				DbUtils.closeQuietly(conn, pstmt, res);
			}
		}
	}
	
}
