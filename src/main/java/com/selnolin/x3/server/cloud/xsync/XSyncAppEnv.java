/*
 * Serves the production XSyncEnv by forwarding each request to the Selnolin application
 * singletons, keeping no state of its own. It adds small adjustments: a missing connection becomes
 * an SQLException, an absent property reads as null, and the host label is capped.
 */
package com.selnolin.x3.server.cloud.xsync;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.service.DeviceCredentials;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/** Implémentation de production : tout passe par les singletons de
 *  l'application Selnolin. */
class XSyncAppEnv implements XSyncEnv {

	/**
	 * Caps the label length, so a 130-character host name is cut to its first 100 characters.
	 */
	private static final int LABEL_MAX = 100;

	@Override
	public File processedFolder() {
		return SelnolinUtils.getConfiguredProcessedFolder();
	}

	@Override
	public Connection connection() throws SQLException {
		// A null connection is turned into an SQLException, so callers handle one failure path
		// instead of checking for null.
		final Connection conn = SelnolinApplication.getDataRepository().getConnection("xsync");
		if (conn == null)
			throw new SQLException("xsync: no connection to the base");
		return conn;
	}

	@Override
	public DeviceCredentials.Identity identity() {
		return SelnolinApplication.getApplicationService().getDeviceCredentials().identity();
	}

	@Override
	public boolean isPlaying() {
		return SelnolinApplication.getHudDisplayService().isPlaying();
	}

	@Override
	public String getProperty(final String code) {
		// Checks that the property exists first, so an absent property gives null as the interface
		// promises.
		return SelnolinApplication.getParametersService().propertyExists(code)
			? SelnolinApplication.getParametersService().getPropertyString(code) : null;
	}

	@Override
	public void setProperty(final String code, final String value) {
		SelnolinApplication.getParametersService().updateProperty(code, value);
	}

	@Override
	public String label() {
		final String host = SelnolinUtils.getHostName();
		// With no host name the label is empty, never null.
		if (host == null)
			return "";
		return host.length() > LABEL_MAX ? host.substring(0, LABEL_MAX) : host;
	}

	@Override
	public boolean isImporting() {
		return SelnolinApplication.getGameService().isLoading();
	}

	@Override
	public boolean startImport(final List<File> files) {
		return SelnolinApplication.getGameService().startSyncImport(files);
	}

	@Override
	public void reloadView() {
		SelnolinApplication.getGuiService().reloadData();
	}

	@Override
	public void checkpoint(final String label) {
	}

	@Override
	public String importCondition(final int onDone) {
		// For code 2 a licence mode of 0 gives null, so no condition; a mode of 3 gives "3".
		if (onDone == 2) {
			final int licence = SelnolinApplication.getApplicationService().getModeLicense();
			return licence == 0 ? null : Integer.toString(licence);
		}
		if (onDone == 32) {
			final ParameterService prefs = SelnolinApplication.getParametersService();
			// For code 32 the answer is "from " plus the stored date value when import_min_date is
			// on, otherwise "off"; any other code gives null.
			return prefs.getPropertyBoolean("import_min_date")
				? "from " + prefs.getPropertyString("import_min_date_value") : "off";
		}
		return null;
	}
}
