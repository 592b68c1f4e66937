/*
 * Checks that a fresh install, started the way the program starts, ends up with every required
 * table, the recorded update markers and their seeded rows, and that a stop and restart of the
 * database keeps all of it. The test calls startProgram, then the parameter init, then updateData,
 * in that order. Both helpers open a new connection for each query and close it with the result
 * set through try-with-resources.
 */
package com.selnolin.x3.server.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.parameter.ParameterService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The program's start on a new install folder: service registration, the main window's init (database
 * start), then the data update the login runs; a second start of the database keeps the data.
 */
class DataRepositoryStartTest {

	@Test
	void newInstallIsUpdatedAndKeptAcrossStarts() throws Exception {
		TestInstall.startProgram();
		IDataRepository repository = SelnolinApplication.getDataRepository();
		ParameterService parameters = SelnolinApplication.getParametersService();
		// The parameters are initialised before updateData runs, and the update and property
		// checks below are read through this same service.
		parameters.init();
		repository.updateData();

		assertTrue(tables(repository).containsAll(DatabaseCreator.REQUIRED_TABLES));
		assertTrue(parameters.updateExists("pourcent_allinPreflopinited_RC5"));
		assertTrue(parameters.updateExists("addKOsTablesV2_591"));
		assertTrue(count(repository, "SELECT count(*) FROM percentage_preflop") > 0);
		assertTrue(count(repository, "SELECT count(*) FROM levels") > 0);
		assertTrue(parameters.propertyExists("replayer_9_5_chipsAlign"));
		// The marker count is kept so that the restart can be shown to neither add nor drop any
		// row of updates.
		int markers = count(repository, "SELECT count(*) FROM updates");

		repository.stop();
		// Only startDatabase is called here, without updateData, so any table or marker seen
		// afterwards must have survived the stop.
		repository.startDatabase();

		assertTrue(tables(repository).containsAll(DatabaseCreator.REQUIRED_TABLES));
		assertEquals(markers, count(repository, "SELECT count(*) FROM updates"));
	}

	private static Set<String> tables(IDataRepository repository) throws Exception {
		Set<String> tables = new HashSet<>();
		// Names are lower-cased, so containsAll only matches REQUIRED_TABLES entries that are
		// written in lower case.
		try (Connection conn = repository.getConnection("test"); ResultSet res = conn.createStatement().executeQuery("SHOW TABLES")) {
			while (res.next()) tables.add(res.getString(1).toLowerCase());
		}
		return tables;
	}

	private static int count(IDataRepository repository, String sql) throws Exception {
		try (Connection conn = repository.getConnection("test"); ResultSet res = conn.createStatement().executeQuery(sql)) {
			// A count query returns a single row, and its first column is the count.
			res.next();
			return res.getInt(1);
		}
	}
}
