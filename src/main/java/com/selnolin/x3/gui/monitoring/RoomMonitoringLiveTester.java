package com.selnolin.x3.gui.monitoring;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.gui.monitoring.winamax.WinamaxChangeEvent;
import com.selnolin.x3.gui.monitoring.winamax.WinamaxParams;
import com.selnolin.x3.gui.monitoring.winamax.WinamaxTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Replays a hand history file into a watched folder one hand at a time, to drive the monitoring
 * live.
 */
public class RoomMonitoringLiveTester {

	private final File file, watchedFolder;
	private final int secondsDelay;
	private final boolean waitService;
	
	public RoomMonitoringLiveTester(final File file, final File watchedFolder, final int secondsDelay) {
		this(file, watchedFolder, secondsDelay, true);
	}
	public RoomMonitoringLiveTester(final File file, final File watchedFolder, final int secondsDelay, final boolean waitService) {
		this.file = file;
		this.watchedFolder = watchedFolder;
		this.secondsDelay = secondsDelay;
		this.waitService = waitService;
	}

	public void start() {
		new Thread(this.getClass().getName()) {
			public void run() {
				// Waits, polling each second, until the HUD display service reports it has
				// started.
				if(waitService) {
					while(!SelnolinApplication.getHudDisplayService().isStarted()) {
						GuiUtils.doSleep(1000);
						System.out.println("RoomMonitoringLiveTester waiting");
					}
				}
				
				
				// An earlier copy is deleted because writeHand appends to it.
				File newFile = new File(watchedFolder, file.getName());
				if(newFile.exists()) {
					System.out.println("old file " + newFile.getAbsolutePath() + " deleted");
					newFile.delete();
				}
				
				
				FileReader reader = null;
				BufferedReader buffer = null;
			
				try {
					reader = new FileReader(file);
					buffer = new BufferedReader(reader);
					
					String line = null;
					StringBuffer content = null;
					// Hands are separated by blank lines. A hand is written only when a blank line
					// follows it, so a final hand with no blank line after it is not replayed.
					while((line = buffer.readLine()) != null) {
						if(line.isEmpty()) {
							if(content != null) {
								String hand = content.toString().trim();
								System.out.println("RoomMonitoringLiveTester hand");
								writeHand(hand);
								content = null;
							}
						} else {
							if(content == null) {
								content = new StringBuffer();
							}
							content.append(line+System.lineSeparator());
						}						
					}			
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					try{
						buffer.close();
					} catch(Exception e) {}
					try{
						reader.close();
					} catch(Exception e) {}
				}
			}
		}.start();
	}
	
	
	
	/**
	 * Updates the test title, waits secondsDelay seconds, then appends the hand.
	 */
	private void writeHand(String hand) {
		updateHUDTestInfos(hand);
		GuiUtils.doSleep(secondsDelay*1000);
		FileWriter writer = null;
		try {
			File newFile = new File(watchedFolder, file.getName());
			writer = new FileWriter(newFile, true);
			// Three separators end the hand's last line and add two blank lines, so each hand is
			// followed by a blank line.
			writer.append(hand+System.lineSeparator()+System.lineSeparator()+System.lineSeparator());
			writer.flush();
			writer.close();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try{
				writer.close();
			} catch(Exception e) {}
		}
	}
	
	private void updateHUDTestInfos(String hand) {
		// Lines were joined with System.lineSeparator(), so splitting on it recovers them. A hand
		// needs at least two lines.
		String secondLine = hand.split(System.lineSeparator())[1];
		int table = 5;
		// Takes the second word between the first and last single quote. For example, "'X 7'"
		// gives 7.
		String tableStr = secondLine.substring(secondLine.indexOf("'")+1, secondLine.lastIndexOf("'")).split(" ")[1];
		table = Integer.parseInt(tableStr);

		
		String newRealTitle = RoomMonitoringUtils.TEST_TITLE_REAL_INIT[0];
		// 7 is the length of " Table ". "A Table 3 - B" becomes "A Table 7 - B".
		String start = newRealTitle.substring(0, newRealTitle.indexOf(" Table ")+7);
		String end = newRealTitle.substring(newRealTitle.lastIndexOf(" - "));
		newRealTitle = start + table + end;
		
		RoomMonitoringUtils.TEST_TITLE_REAL = new String[] {newRealTitle};		
	}


	public static boolean BYPASS = false;
	
	/**
	 * Each log line must contain "INFO    - " followed by one JSON event.
	 */
	private static void testWinamaxLog(String path) {
		BYPASS = true;
		try {
			File file = new File(path);
			FileReader reader = new FileReader(file);
			BufferedReader buf = new BufferedReader(reader);
			String line = null;
			ObjectMapper mapper = new ObjectMapper();
	
			WinamaxParams params = new WinamaxParams();
			
			while((line = buf.readLine()) != null) {
				WinamaxChangeEvent event = mapper.readValue(line.split("INFO    - ")[1], WinamaxChangeEvent.class);
				if(event.getParams() != null) {
					positioningChanged(params, event);
				}
			}
			
			buf.close();
			reader.close();


			System.out.println(mapper.writeValueAsString(params));

		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void positioningChanged(WinamaxParams clientInfos, WinamaxChangeEvent event) throws Exception {
		WinamaxParams receivedData = event.getParams();
		
		//update windows first
		for(String window : receivedData.getWindows()) {
			// A window listed in the event toggles: present means removed, absent means added.
			if(clientInfos.getWindows().size() >0 && clientInfos.getWindows().contains(window)) {
				//removing
				clientInfos.getWindows().remove(clientInfos.getWindows().indexOf(window));
				System.out.println("winamax removing window");
			} else {
				//adding
				clientInfos.getWindows().add(window);
				System.out.println("winamax adding window");
			}
		}
		
		// A missing or empty user name keeps the previous one.
		if(receivedData.getUserName() != null && !receivedData.getUserName().isEmpty()) {
			clientInfos.setUserName(receivedData.getUserName());
		}
		
		Set<String> clientKeys = clientInfos.getTables().keySet();
		List<WinamaxTable> updatedTables = new ArrayList<WinamaxTable>();
		
		HashMap<String, WinamaxTable> tablesToAdd = new HashMap<String, WinamaxTable>();
		List<String> tablesToDelete = new ArrayList<String>();
		
		for(String index : receivedData.getTables().keySet()) {
			WinamaxTable table = receivedData.getTables().get(index);
			if(clientKeys.contains(index)) {
				//update table
				WinamaxTable clientInfosTable = clientInfos.getTables().get(index);
				boolean playersChanged = clientInfosTable.updateData(table, event, true);
				// A table flagged removed is dropped. Unless it is also exited, a copy with both
				// flags cleared is re-added under the same index.
				if(clientInfosTable.isRemoved()) {

					//table moved to another playground
					System.out.println("Winamax table moved to another playground, index=+"+index);
					tablesToDelete.add(index);
					if(!clientInfosTable.isExited()) {
						WinamaxTable newTable = clientInfosTable.copy();
						newTable.setRemoved(false);
						newTable.setExited(false);
						tablesToAdd.put(index, newTable);
					} 		
				} else {
					if(playersChanged) {
						updatedTables.add(clientInfosTable);
					}
				}
				
			} else {
				//no table found
				tablesToAdd.put(index, table);
				if(!table.getPlayers().isEmpty()) {
					updatedTables.add(table);
				}
			}
		}
		
		// Changes are applied after the loop, so the membership checks in the loop see the tables
		// as they were before this event. Deletes run before adds so re-added copies survive.
		for(String index : tablesToDelete) {
			clientInfos.getTables().remove(index);
		}
		for(String index : tablesToAdd.keySet()) {
			clientInfos.getTables().put(index, tablesToAdd.get(index));
		}
	}
	
	public static void main(String[] args) {
		testWinamaxLog("C:\\dev\\JIRA\\winamax.log");
	}
	
}
