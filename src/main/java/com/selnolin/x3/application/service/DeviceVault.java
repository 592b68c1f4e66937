package com.selnolin.x3.application.service;

/**
 * DeviceVault.java (Selnolin)
 *
 * Protected storage of one record (DPAPI on Windows, the Keychain on macOS).
 * DeviceCredentials keeps the device id of this computer there, together with
 * the token and the pseudo of the last accepted login; no password goes there.
 */
public interface DeviceVault {

	/** The record, null when nothing is saved yet. */
	String load() throws Exception;

	/** Writes the record, replacing the old content. */
    void save(String secret) throws Exception;
}
