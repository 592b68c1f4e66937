/*
 * Signals that no reply came in time; it extends JsonRpcException, so a handler for that type also
 * catches it.
 */
package com.selnolin.x3.gui.monitoring.winamax.rpc.exception;

/**
 * No reply came to a JSON-RPC request in time.
 */
public class JsonRpcRequestTimeoutException extends JsonRpcException {

	private static final long serialVersionUID = 1L;

	public JsonRpcRequestTimeoutException(String message) {
		super(message);
	}
}
