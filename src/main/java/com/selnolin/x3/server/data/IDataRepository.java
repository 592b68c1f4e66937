/*
 * Declares the calls through which the rest of the program reaches the database. These cover
 * starting and stopping it, handing out described connections, checking and repairing tables, and
 * reporting counts. Callers such as GameRepository take a connection with getConnection and close
 * it themselves.
 */
package com.selnolin.x3.server.data;

import java.io.File;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

/**
 * the data repository : starts &amp; stops the database and gives the connections to it.
 */
public interface IDataRepository {

	public void updateData() throws Exception;

	public void startDatabase();

	public void stop();

	public File getDataFolder();

	public File getDatabaseFolder();

	public void resetCount();

	public void showCount();

	public Connection getConnection(String description);

	/**
	 * Like the one-argument form, with a flag for whether the request is logged.
	 */
	public Connection getConnection(String description,boolean log);

	public boolean isConnected();

	public void checkPreferences();

	public List<File> getTableNames();

	public boolean repairTable(String tableName);

	public void checkAutoIncrements();

	public void checkUserModifications();

	public HashMap<String, String> getMacroUserDataInfo();

	public boolean delayedInserts();

	public boolean mustClose();

}
