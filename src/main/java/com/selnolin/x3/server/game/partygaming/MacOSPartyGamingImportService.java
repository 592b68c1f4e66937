/*
 * Registers itself with SelnolinApplication when the class is initialized, and does two jobs.
 * getTextOfHand reads a UTF-8 history file and copies the lines of one hand, found by either of
 * two header forms, until another hand's header appears. checkFolders looks under every home
 * directory in /Users/ for HandHistory folders in three known client layouts. It passes any folder
 * the room does not know yet to RoomService.
 */
package com.selnolin.x3.server.game.partygaming;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.partygaming.common.PartyGamingVariables;
import com.selnolin.x3.server.room.RoomService;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class MacOSPartyGamingImportService implements GameImportService, PartyGamingVariables
{
	static
	{
		MacOSPartyGamingImportService service = new MacOSPartyGamingImportService();
		SelnolinApplication.setPartyGamingImportService(service);
	}
	
	public MacOSPartyGamingImportService()
	{
		SelnolinUtils.info(this.getClass().getName()+" created");
	}

	@Override
	public void init()
	{
	}
	
	@Override
	public String getTextOfHand(File file, long handNum, long tid, String sessionName)
	{
		String text = "";
		
		Reader reader = null;
		BufferedReader buffer = null;
		
		boolean handFound = false;
		
		try
		{
			// The file is decoded explicitly as UTF-8 rather than with the platform default
			// charset.
			reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			buffer = new BufferedReader(reader);

			String line;
			while ((line = buffer.readLine()) != null)
			{
				// A "#Game No :" header ends a captured hand; a "***** Hand History" header
				// below ends one only when it names a different hand.
				if(line.startsWith("#Game No :"))
				{
					if(handFound)
						break;

					Long currentHandNum = (long) 0;
					String strNum = "";
					try
					{
						// 10 is the length of "#Game No :", so the rest of the line is the number.
						// For example, "#Game No : 12-34" yields "12-34", which is parsed below as
						// 1234.
						strNum = line.substring(line.indexOf("#Game No :")+10).trim();
					}
					catch(Exception e)
					{
						SelnolinUtils.error(e.getMessage(), e);
					}

					try
					{
						strNum = strNum.replace("-", "");
						currentHandNum = Long.parseLong(strNum);
					}
					catch(Exception e)
					{
						SelnolinUtils.error(e.getMessage(), e);
					}

					// currentHandNum is a Long, so == against the primitive handNum unboxes it and
					// compares values. A parse failure leaves it at 0.
					if(currentHandNum == handNum)
					{
						handFound = true;
					}
				}
				if(line.startsWith("***** Hand History"))
				{
					Long currentHandNum = (long) 0;
					String[] splits = line.split(" ");
					try
					{
						// The hand number is the second to last word of the header
						String strNum = splits[splits.length-2];
						// No dashes are stripped on this path, unlike the "#Game No :" path. For a
						// header ending in "12345 *****", the number is 12345.
						currentHandNum = Long.parseLong(strNum);
					}
					catch(Exception e)
					{
						SelnolinUtils.error(e.getMessage(), e);
					}

					if(currentHandNum == handNum)
					{
						handFound = true;
					}
					else if(handFound)
						break;
				}
				
				// Header lines themselves are copied once the hand is found; only lines starting
				// with "Game #" are left out.
				if(handFound)
				{
					if(!line.startsWith("Game #"))
						text += line+"\n";
				}
			}
		}
		catch(Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				buffer.close();
			}
			catch (Exception e)
			{
			}
		}

		return text;
	}

	@Override
	public void checkFolders(Room site)
	{
		RoomService roomService = SelnolinApplication.getRoomService();
		
		try
		{
			List<String> pathHistories = new ArrayList<>();
			// If /Users/ cannot be listed, listFiles returns null and the loop's exception falls
			// to the outer catch, so no folder is added.
			File file = new File("/Users/");
			File[] usersDirs = file.listFiles();
			for (File userDir : usersDirs)
			{
				// An error for one home directory is ignored, so the remaining directories are
				// still checked.
				try
				{
					if(userDir.isDirectory())
					{
						// Each candidate is <home>/<client folder>/HandHistory, and it is kept
						// only if it exists.
						File dir = new File(userDir, "partypoker");
						dir = new File(dir, "HandHistory");
						if(dir.exists()) {
							pathHistories.add(dir.getAbsolutePath());
						}
						
						dir = new File(userDir, "PMU Poker");
						dir = new File(dir, "HandHistory");
						if(dir.exists()) {
							pathHistories.add(dir.getAbsolutePath());
						}
						
						dir = new File(userDir, "Coral Poker");
						dir = new File(dir, "HandHistory");
						if(dir.exists()) {
							pathHistories.add(dir.getAbsolutePath());
						}
					}
				}
				catch (Exception e)
				{
					
				}
			}
			
			for(String pathHistory : pathHistories) {
				file = new File(pathHistory);
				if(file.exists()) {
					// Skipping folders the room already has keeps repeated calls from registering
					// the same folder twice.
					if(!site.folderExists(file)) {
						roomService.addHandHistoryFolder(site, file);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
