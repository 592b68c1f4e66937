/*
 * Reports an HTTP status other than 200 from a server. The status goes into the message and is
 * also kept as a number, so callers can branch on it.
 */
package com.selnolin.x3.server.cloud.common;

/**
 * A server answered with an HTTP status other than 200.
 */
public class ServerErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int status;

	public ServerErrorException(int status) {
		// For example, a 503 reads as "Server error, HTTP status 503".
		super("Server error, HTTP status " + status);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
