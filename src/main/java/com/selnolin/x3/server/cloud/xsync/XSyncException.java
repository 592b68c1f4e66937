package com.selnolin.x3.server.cloud.xsync;

import java.io.IOException;

/** Un échec d'un appel : le code (l'"error" du JSON du site, ou "http",
 *  "storage", "network"...), le statut HTTP (0 sans réponse), et le
 *  retry_after annoncé. */
public class XSyncException extends IOException {

	private static final long serialVersionUID = 1L;

	public final int status;
	public final String code;
	public final int retryAfter;

	public XSyncException(final int status, final String code, final int retryAfter, final String message) {
		// Code "http", status 500 and an empty message give "http (500)". The message "oops" gives
		// "http (500): oops".
		super(code + " (" + status + ")" + ((message != null && !message.isEmpty()) ? ": " + message : ""));
		this.status = status;
		this.code = code;
		this.retryAfter = retryAfter;
	}

}
