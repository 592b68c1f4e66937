/*
 * Signals a failed JSON-RPC exchange with the poker client, carrying only a message.
 */
package com.selnolin.x3.gui.monitoring.winamax.rpc.exception;

/**
 * A JSON-RPC exchange with the Winamax client failed.
 */
public class JsonRpcException extends Exception {

	private static final long serialVersionUID = 1L;

	public JsonRpcException(String message) {
		super(message);
	}
}
