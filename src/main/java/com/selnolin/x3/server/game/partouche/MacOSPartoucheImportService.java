/*
 * Registers itself with SelnolinApplication when the class is initialized, and pulls one hand's
 * text out of a history file. getTextOfHand reads the file line by line. Each line containing
 * FILTER_ENTETE_FICHIER_V2 starts a hand, and that hand's number comes from the following line.
 * Once the wanted hand is found, every line is copied until the next header. init and checkFolders
 * do nothing.
 */
package com.selnolin.x3.server.game.partouche;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.partouche.common.PartoucheVariables;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;

public class MacOSPartoucheImportService implements GameImportService, PartoucheVariables
{
	/**
	 * Runs once at class initialization, so loading the class is what makes this service available
	 * through SelnolinApplication.
	 */
	static
	{
		MacOSPartoucheImportService service = new MacOSPartoucheImportService();
		SelnolinApplication.setPartoucheImportService(service);
	}
	
	public MacOSPartoucheImportService()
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
			reader = new FileReader(file);
			buffer = new BufferedReader(reader);

			String line;
			while ((line = buffer.readLine()) != null)
			{
				if(line.contains(FILTER_ENTETE_FICHIER_V2))
				{
					// A header that comes after the captured hand marks that hand's end, so
					// reading stops there.
					if(handFound)
						break;

					long currentHandNum = 0;
					// The hand number is read from the line following the header
					String secondLine = buffer.readLine();
					String strNum = "";
					try
					{
						strNum = secondLine.substring(secondLine.indexOf(HAND_ID_PREFIX)+HAND_ID_PREFIX.length());
						strNum = strNum.substring(0, strNum.indexOf(HAND_ID_SUFFIX));
					}
					catch(Exception e)
					{
						SelnolinUtils.error(e.getMessage(), e);
					}

					try
					{
						// Dashes are removed before parsing, so "12-345" becomes 12345. If parsing
						// fails, currentHandNum stays 0.
						strNum = strNum.replace("-", "");
						currentHandNum = Long.parseLong(strNum);
					}
					catch(Exception e)
					{
						SelnolinUtils.error(e.getMessage(), e);
					}

					if(currentHandNum == handNum)
					{
						handFound = true;

						text += line+"\n";
						text += secondLine + "\n";
					}
				}
				else
				{
					if(handFound)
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
			// reader is still null if opening the file failed; that exception is swallowed here
			// like any other close failure.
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

		// The result is empty when the hand is not in the file or the file could not be read.
		return text;
	}

	@Override
	public void checkFolders(Room site)
	{
		
	}
}
