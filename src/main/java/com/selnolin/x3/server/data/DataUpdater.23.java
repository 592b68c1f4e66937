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

/**
 * One-time data migrations run at startup under the splash screen. Each one is guarded by a named
 * flag in the parameters service.
 */
public class DataUpdater implements HandsVariables,HudVariables,LogsVariables,StatisticVariables,MysqlVariables,FilterVariables,ResultsVariables
{

	/**
	 * Mark the Winamax knockout tournaments (hero and opponents) with the knockout specialty
	 * This will run once only
	 */
	private void checkWinamaxKOSpecialtyV2_325()
	{
		// Runs once: the flag is only written after both tables are updated, so an exception or a
		// skip makes it run again on next start.
		if(!SelnolinApplication.getParametersService().updateExists("checkWinamaxKOSpecialtyV2_325"))
		{
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-266]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			
			try
			{				
				conn = getConnection("checkIGamingHyperTurboV2_266");
				
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET SPECIAL_TYPE=? WHERE (NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=?");
				pstmtUpdate.setInt(1,GameSpecialty.KNOCKOUT_TYPE.getId());
				pstmtUpdate.setString(2,"%Kill The Fish%");
				pstmtUpdate.setString(3,"%PAYBACK%");
				pstmtUpdate.setInt(4,RoomVariables.RoomType.WINAMAX.getId());
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();
				
				// Skip is checked between the two tables. Rerunning the hero update on next start
				// only rewrites the same value.
				if(!SelnolinWindow.getWindow().splash.isSkip())
				{
					pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET SPECIAL_TYPE=? WHERE (NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=?");
					pstmtUpdate.setInt(1,GameSpecialty.KNOCKOUT_TYPE.getId());
					pstmtUpdate.setString(2,"%Kill The Fish%");
					pstmtUpdate.setString(3,"%PAYBACK%");
					pstmtUpdate.setInt(4,RoomVariables.RoomType.WINAMAX.getId());
					pstmtUpdate.executeUpdate();
					pstmtUpdate.close();
					
					SelnolinApplication.getParametersService().addUpdate("checkWinamaxKOSpecialtyV2_325",true);
				}
				else
				{
					// skipped : leaves without resetting the splash
					return;
				}
				
			}
			catch(Exception e)
			{
				SelnolinUtils.error(e.getMessage(),e);
			}
			finally
			{				
				try
				{
					pstmtUpdate.close();
				}
				catch(Exception e)
				{
				}
				try
				{
					conn.close();
				}
				catch(Exception e)
				{
				}
			}
			
			// Clears the skip so that later checks do not see this press.
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		}
	}
	
	private void checkWinamaxMysteryKOSpecialtyV2_1286()
	{
		if(!SelnolinApplication.getParametersService().updateExists("checkWinamaxMysteryKOSpecialtyV2_1286_2"))
		{
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" Mystery KO");
			// There is no skip here: both tables are always updated, and the flag is written only
			// if neither statement fails.
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			
			try
			{			
				conn = getConnection("checkWinamaxMysteryKOSpecialtyV2_1286");				
				// Keeps names containing "mystery" that either have no hyphen at all or end with a
				// hyphen placed after "mystery".
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET SPECIAL_TYPE=? WHERE NAME LIKE '%mystery%' AND (NAME NOT LIKE '%-%' OR NAME LIKE '%mystery%-') AND SITE_ID_T="+RoomVariables.RoomType.WINAMAX.getId());
				pstmtUpdate.setInt(1,GameSpecialty.MYSTERY_KO_TYPE.getId());				
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();				
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET SPECIAL_TYPE=? WHERE NAME LIKE '%mystery%' AND (NAME NOT LIKE '%-%' OR NAME LIKE '%mystery%-') AND SITE_ID_T="+RoomVariables.RoomType.WINAMAX.getId());
				pstmtUpdate.setInt(1,GameSpecialty.MYSTERY_KO_TYPE.getId());
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();
				SelnolinApplication.getParametersService().addUpdate("checkWinamaxMysteryKOSpecialtyV2_1286_2",true);				
			}
			catch(Exception e)
			{
				SelnolinUtils.error(e.getMessage(),e);
			}
			finally
			{				
				try
				{
					pstmtUpdate.close();
				}
				catch(Exception e)
				{
				}
				try
				{
					conn.close();
				}
				catch(Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Compute the limits (limit details) from the tournaments and write the result on both the hero summaries and the opponent summaries.
	 * Handled in batches of 500 tournaments, with a skip button
	 * so that the task can be canceled and resumed on next start.
	 * This will run once only
	 */
	private void checkHandsLimitDetailsV2_1543()
	{
		if(!SelnolinApplication.getParametersService().updateExists("checkHandsLimitDetailsV2_1543"))
		{
			boolean skiped = false;
			
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-1543]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
			
			Connection conn = null;
			PreparedStatement pstmtCount = null;
			ResultSet resCount = null;
			PreparedStatement pstmtSelect = null;
			ResultSet res = null;
			PreparedStatement pstmtUpdateHero = null;
			PreparedStatement pstmtUpdateOpponents = null;
			
			try
			{
				conn = getConnection("checkHandsLimitDetailsV2_1543");
				
				// total : tournaments / already managed (ID_T up to the stored cursor)
				int total = 0;
				
				pstmtCount = conn.prepareStatement("SELECT COUNT(DISTINCT ID_T) FROM tournaments_v2_h1");
				resCount = pstmtCount.executeQuery();
				if(resCount.next()) total = resCount.getInt(1);
				resCount.close();
				pstmtCount.close();
				
				long lastId = 0;
				
				pstmtCount = conn.prepareStatement("SELECT VALUE FROM UPDATES WHERE NAME=?");
				pstmtCount.setString(1,"checkHandsLimitDetailsV2_1543_cursor");
				resCount = pstmtCount.executeQuery();
				if(resCount.next())
				{
					// An unreadable cursor restarts from the first tournament. Redoing work is
					// harmless because the updates only set the same value again.
					try { lastId = Long.parseLong(resCount.getString(1)); } catch(Exception e) { lastId=0; }
				}
				resCount.close();
				pstmtCount.close();
				
				int nbManaged = 0;
				
				if(lastId>0)
				{
					// Rebuilds the progress count from the cursor, so a resumed run shows the
					// tournaments already handled.
					pstmtCount = conn.prepareStatement("SELECT COUNT(DISTINCT ID_T) FROM tournaments_v2_h1 WHERE ID_T<=?");
					pstmtCount.setLong(1,lastId);
					resCount = pstmtCount.executeQuery();
					if(resCount.next()) nbManaged = resCount.getInt(1);
					resCount.close();
					pstmtCount.close();
				}
				
				final int BY_BATCH = 500;
				int nbHero = 0;
				int nbOpponents = 0;
				boolean hasMore = true;
				
				// Keyset paging: each batch reads the next 500 tournaments strictly after the
				// cursor, in ID_T order, so a resumed run never repeats a batch. MIN picks a
				// single value when a tournament has several rows with different limit details.
				pstmtSelect = conn.prepareStatement("SELECT ID_T, MIN(LIMIT_DETAILS_T) FROM tournaments_v2_h1 WHERE ID_T>? GROUP BY ID_T ORDER BY ID_T LIMIT "+BY_BATCH);
				// The <> test leaves rows that already hold the value untouched, so the counts
				// only cover changed hands. Rows whose LIMIT_DETAILS is NULL never match <> and
				// are not updated.
				pstmtUpdateHero = conn.prepareStatement("UPDATE hands_summaries_v2_h1 SET LIMIT_DETAILS=? WHERE TOURNAMENT_ID=? AND LIMIT_DETAILS<>?");
				pstmtUpdateOpponents = conn.prepareStatement("UPDATE hands_summaries_v2_o1 SET LIMIT_DETAILS=? WHERE TOURNAMENT_ID=? AND LIMIT_DETAILS<>?");
				
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.limit_details.running").replace("[MANAGED]",""+nbManaged).replace("[TOTAL]",""+total));
				
				// Skip is checked only between batches, so a batch that has started always
				// finishes and saves its cursor. The loop ends only on an empty select: 1200
				// tournaments give batches of 500, 500 and 200, then one empty query.
				while(hasMore && !SelnolinWindow.getWindow().splash.isSkip())
				{
					hasMore = false;
					int nbInBatch = 0;
					
					pstmtSelect.setLong(1,lastId);
					res = pstmtSelect.executeQuery();
					
					while(res.next())
					{
						hasMore = true;
						long idT = res.getLong(1);
						int limitDetails = res.getInt(2);
						lastId = idT;
						
						pstmtUpdateHero.setInt(1,limitDetails);
						pstmtUpdateHero.setLong(2,idT);
						pstmtUpdateHero.setInt(3,limitDetails);
						pstmtUpdateHero.addBatch();
						
						pstmtUpdateOpponents.setInt(1,limitDetails);
						pstmtUpdateOpponents.setLong(2,idT);
						pstmtUpdateOpponents.setInt(3,limitDetails);
						pstmtUpdateOpponents.addBatch();
						nbInBatch++;
					}
					res.close();
					
					if(nbInBatch>0)
					{
						for(int n : pstmtUpdateHero.executeBatch())
						{
							// executeBatch may return negative status codes such as
							// SUCCESS_NO_INFO instead of a row count, so only positive counts are
							// added.
							if(n>0) nbHero += n;
						}
						pstmtUpdateHero.clearBatch();
						
						for(int n : pstmtUpdateOpponents.executeBatch())
						{
							if(n>0) nbOpponents += n;
						}
						pstmtUpdateOpponents.clearBatch();
						
						// record the progression, so that a skip or a shutdown can be resumed
						pstmtCount = conn.prepareStatement("UPDATE UPDATES SET VALUE=? WHERE NAME=?");
						pstmtCount.setString(1,""+lastId);
						pstmtCount.setString(2,"checkHandsLimitDetailsV2_1543_cursor");
						// The cursor row does not exist before the first batch, so a zero-row
						// update falls back to an insert.
						if(pstmtCount.executeUpdate()==0)
						{
							pstmtCount.close();
							pstmtCount = conn.prepareStatement("INSERT INTO UPDATES (NAME,VALUE) VALUES (?,?)");
							pstmtCount.setString(1,"checkHandsLimitDetailsV2_1543_cursor");
							pstmtCount.setString(2,""+lastId);
							pstmtCount.execute();
						}
						pstmtCount.close();
						
						nbManaged += nbInBatch;
						SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.limit_details.running").replace("[MANAGED]",""+nbManaged).replace("[TOTAL]",""+total));
					}
				}
				
				// hasMore is still true here only when skip stopped the loop, including a skip
				// pressed before the first batch.
				if(!hasMore)
				{
					SelnolinUtils.error("LIMIT DETAILS v2-1543 : " + nbHero + " hero hand(s) and " + nbOpponents + " opponent hand(s) realigned on their tournament, " + nbManaged + " tournament(s) read");
					SelnolinApplication.getParametersService().addUpdate("checkHandsLimitDetailsV2_1543",true);
					// Once the task is flagged as done, the cursor is dropped.
					SelnolinApplication.getParametersService().deleteUpdate("checkHandsLimitDetailsV2_1543_cursor");
				}
				else
				{
					// skipped : the cursor already allows the task to be resumed on next start
					skiped = true;
					SelnolinUtils.error("LIMIT DETAILS v2-1543 : interrupted after " + nbManaged + " tournament(s), resumes after ID_T " + lastId);
				}
			}
			catch(Exception e)
			{
				SelnolinUtils.error(e.getMessage(),e);
			}
			finally
			{
				try { res.close(); } catch(Exception e) {}
				try { pstmtSelect.close(); } catch(Exception e) {}
				try { pstmtUpdateHero.close(); } catch(Exception e) {}
				try { pstmtUpdateOpponents.close(); } catch(Exception e) {}
				try { resCount.close(); } catch(Exception e) {}
				try { pstmtCount.close(); } catch(Exception e) {}
				try { conn.close(); } catch(Exception e) {}
			}
			
			// Restores the skip button to its default state for the checks that follow.
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
			SelnolinWindow.getWindow().splash.setTaskProgressText("");
			SelnolinWindow.getWindow().splash.setSkip(false);
		}
	}
}
